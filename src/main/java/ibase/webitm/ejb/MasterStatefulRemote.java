package ibase.webitm.ejb;

/**
 * The open transaction editor's data; the editor itself is not part of this code.
 */
public interface MasterStatefulRemote {
	// The forms' data as XML, one DetailN element per form
	public String getDetailDomData();
}
