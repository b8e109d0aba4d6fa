// Stand-in for the SDK layer that hosts the channel plug-in: what the game asks to share.
package com.netease.ntunisdk.base;

public class ShareInfo {
	private String title, text, link, image, desc;

	public ShareInfo(String title, String text, String link, String image, String desc) {
		this.title = title;
		this.text = text;
		this.link = link;
		this.image = image;
		this.desc = desc;
	}

	public String getTitle() { return title; }
	public String getText() { return text; }
	public String getLink() { return link; }
	public String getImage() { return image; }
	public String getDesc() { return desc; }

	@Override
	public String toString() {
		return "title=" + title + ", text=" + text + ", link=" + link + ", image=" + image + ", desc=" + desc;
	}
}
