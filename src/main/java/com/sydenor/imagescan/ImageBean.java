package com.sydenor.imagescan;

//一个图片文件夹：名称、图片数、第一张图片路径
public class ImageBean {
	/**
	 * Defaults are "" and 0, so an unfilled folder shows an empty name and a count of 0.
	 */
	private String topImagePath = "";
	private String folderName = "";
	private int imageCounts = 0;

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}
}
