package ibase.webitm.bean;

import ibase.webitm.ejb.MasterStatefulRemote;

/**
 * What the open transaction editor keeps in the session; the editor is not part of this code.
 */
public class ITMTransactionCoreModel implements java.io.Serializable {
	/**
	 * Held by reference. For this model to serialize, the object given must itself be
	 * Serializable.
	 */
	private final MasterStatefulRemote masterStateful;

	public ITMTransactionCoreModel(MasterStatefulRemote masterStateful) {
		this.masterStateful = masterStateful;
	}

	public MasterStatefulRemote getMasterStateful() {
		return masterStateful;
	}
}
