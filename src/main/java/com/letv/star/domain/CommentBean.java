/*
 * Holds one comment to be submitted as six plain string fields, each with a getter and a setter.
 * Nothing is validated or converted, so a field stays null until its setter is called, and the
 * caller must fill every field it needs before the bean is sent.
 */
package com.letv.star.domain;

/**
 * 一条要提交的评论。
 */
public class CommentBean {
	private String content;// 评论内容
	private String nick;// 评论人昵称
	private String ouid;// 内容作者 id
	private String tlid;// 内容 id
	private String type;// 评论类型，表情为 "face"
	private String uid;// 评论人 id

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getOuid() {
		return ouid;
	}

	public void setOuid(String ouid) {
		this.ouid = ouid;
	}

	public String getTlid() {
		return tlid;
	}

	public void setTlid(String tlid) {
		this.tlid = tlid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
