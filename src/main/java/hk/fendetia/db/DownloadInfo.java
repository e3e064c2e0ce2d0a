/*
 * Serializable record of one download, holding where its file and icon are, naming and package
 * data, progress and status numbers, a task id and the text for its button. Every field is a boxed
 * type or a String, so any of them may be null. The class only stores and returns values, with no
 * checks or conversion.
 */
package hk.fendetia.db;

import java.io.Serializable;

/*
 * 下载信息
 */
public class DownloadInfo implements Serializable {

	/**
	 * ID
	 */
	private Long id;
	/**
	 * 文件地址
	 */
	private String apkFile;
	/**
	 * 图标地址
	 */
	private String apkIcon;
	/**
	 * 文件名称
	 */
	private String apkName1;
	/**
	 * Further name slots kept beside apkName1; nothing in this class relates the three to each
	 * other.
	 */
	private String apkName2;
	private String apkName3;
	/**
	 * 文件包名
	 */
	private String apkPackageName;
	/**
	 * 下载进度
	 */
	private Integer progress;
	/**
	 * 下载状态
	 */
	private Integer status;
	/**
	 * Set independently of id; this class does not tie the two together.
	 */
	private Integer taskId;
	/**
	 * 按钮文字
	 */
	private String buttonText;
	
	/**
	 * Leaves every field null until its setter runs.
	 */
	public DownloadInfo() {

	}

	/**
	 * Sets only the id and leaves all other fields null.
	 */
	public DownloadInfo(Long id) {
		this.id = id;
	}

	/**
	 * Parameters follow the field order, and several neighbours share a type (three name Strings,
	 * three Integers), so a swapped argument still compiles.
	 */
	public DownloadInfo(Long id, String apkFile, String apkIcon,
			String apkName1, String apkName2, String apkName3,
			String apkPackageName, Integer progress, Integer status,
			Integer taskId,String buttonText) {
		super();
		this.id = id;
		this.apkFile = apkFile;
		this.apkIcon = apkIcon;
		this.apkName1 = apkName1;
		this.apkName2 = apkName2;
		this.apkName3 = apkName3;
		this.apkPackageName = apkPackageName;
		this.progress = progress;
		this.status = status;
		this.taskId = taskId;
		this.buttonText = buttonText;
	}
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getApkFile() {
		return apkFile;
	}
	public void setApkFile(String apkFile) {
		this.apkFile = apkFile;
	}
	public String getApkIcon() {
		return apkIcon;
	}
	public void setApkIcon(String apkIcon) {
		this.apkIcon = apkIcon;
	}
	public String getApkName1() {
		return apkName1;
	}
	public void setApkName1(String apkName1) {
		this.apkName1 = apkName1;
	}
	public String getApkName2() {
		return apkName2;
	}
	public void setApkName2(String apkName2) {
		this.apkName2 = apkName2;
	}
	public String getApkName3() {
		return apkName3;
	}
	public void setApkName3(String apkName3) {
		this.apkName3 = apkName3;
	}
	public String getApkPackageName() {
		return apkPackageName;
	}
	public void setApkPackageName(String apkPackageName) {
		this.apkPackageName = apkPackageName;
	}
	public Integer getProgress() {
		return progress;
	}
	public void setProgress(Integer progress) {
		this.progress = progress;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getTaskId() {
		return taskId;
	}
	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}
	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}




	/**
	 * Prints all eleven fields in declaration order, with unset ones shown as null.
	 */
	@Override
	public String toString() {
		return "DownloadInfo [id=" + id + ", apkFile=" + apkFile
				+ ", apkIcon=" + apkIcon + ", apkName1=" + apkName1
				+ ", apkName2=" + apkName2 + ", apkName3=" + apkName3
				+ ", apkPackageName=" + apkPackageName + ", progress="
				+ progress + ", status=" + status + ", taskId=" + taskId
				+ ", buttonText=" + buttonText + "]";
	}



	
}
