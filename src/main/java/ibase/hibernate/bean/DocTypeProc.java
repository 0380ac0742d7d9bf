/*
 * Maps a DOC_TYPE_PROC row onto fields through JPA annotations, and HibernateUtil registers this
 * class in every SessionFactory it builds. The key spans four @Id columns with no separate key
 * class, and the other three columns are plain values.
 */
package ibase.hibernate.bean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A DOC_TYPE_PROC row: how documents of a type from one entity and file type are processed. The
 * four key fields together identify the row.
 */
@Entity
@Table(name = "DOC_TYPE_PROC")
public class DocTypeProc implements Serializable {
	@Id
	@Column(name = "DOC_TYPE")
	private String docType;
	@Id
	@Column(name = "ENT_TYPE")
	private String entType;
	@Id
	@Column(name = "ENT_CODE")
	private String entCode;
	@Id
	@Column(name = "FILE_TYPE")
	private String fileType;
	@Column(name = "ENT_NAME")
	private String entName;
	@Column(name = "PROC_MTD")
	private String procMtd;
	@Column(name = "PROC_INSTR")
	private String procInstr;

	public String getDocType() { return docType; }
	public void setDocType(String docType) { this.docType = docType; }
	public String getEntType() { return entType; }
	public void setEntType(String entType) { this.entType = entType; }
	public String getEntCode() { return entCode; }
	public void setEntCode(String entCode) { this.entCode = entCode; }
	public String getFileType() { return fileType; }
	public void setFileType(String fileType) { this.fileType = fileType; }
	public String getEntName() { return entName; }
	public void setEntName(String entName) { this.entName = entName; }
	public String getProcMtd() { return procMtd; }
	public void setProcMtd(String procMtd) { this.procMtd = procMtd; }
	public String getProcInstr() { return procInstr; }
	public void setProcInstr(String procInstr) { this.procInstr = procInstr; }

	@Override
	public String toString() {
		// Prints the key fields first, then name, method and instructions, for example
		// INV,S,SUP1,CSV,Acme Supplies,OCR-AI-IL-UC,Read the item table; unset fields print as
		// null.
		return docType + "," + entType + "," + entCode + "," + fileType + "," + entName + "," + procMtd + "," + procInstr;
	}
}
