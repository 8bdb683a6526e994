/*
 * Holds eleven independent boolean settings with plain getters and setters and no other logic, so
 * every flag is false until its setter runs. Six flags have accessors named after the field, and
 * the five fields ending in Weibo have short accessor names.
 */
package com.letv.star.domain;

public class SetPageConfigure {
	private boolean receiveComment;
	private boolean otherAttention;
	private boolean receiveRevert;
	private boolean otherMention;
	private boolean friend;
	private boolean rel;
	private boolean receiveRevertWeibo;
	private boolean receiveCommentWeibo;
	private boolean fansWeibo;
	private boolean otherMentionWeibo;
	private boolean otherAttentionWeibo;

	/**
	 * Each short accessor uses the field named in its body: getOaW and setOaW use
	 * otherAttentionWeibo, getRcW receiveCommentWeibo, getRrW receiveRevertWeibo, getOmW
	 * otherMentionWeibo and getfW fansWeibo.
	 */
	public boolean getOaW() {
		return otherAttentionWeibo;
	}

	public void setOaW(boolean otherAttentionWeibo) {
		this.otherAttentionWeibo = otherAttentionWeibo;
	}

	public boolean getRcW() {
		return receiveCommentWeibo;
	}

	public void setRcW(boolean receiveCommentWeibo) {
		this.receiveCommentWeibo = receiveCommentWeibo;
	}

	public boolean getRrW() {
		return receiveRevertWeibo;
	}

	public void setRrW(boolean receiveRevertWeibo) {
		this.receiveRevertWeibo = receiveRevertWeibo;
	}

	public boolean getOmW() {
		return otherMentionWeibo;
	}

	public void setOmW(boolean otherMentionWeibo) {
		this.otherMentionWeibo = otherMentionWeibo;
	}

	public boolean getfW() {
		return fansWeibo;
	}

	public void setfW(boolean fansWeibo) {
		this.fansWeibo = fansWeibo;
	}

	/**
	 * From here on each accessor name matches its field.
	 */
	public boolean getOtherAttention() {
		return otherAttention;
	}

	public void setOtherAttention(boolean otherAttention) {
		this.otherAttention = otherAttention;
	}

	public boolean getReceiveComment() {
		return receiveComment;
	}

	public void setReceiveComment(boolean receiveComment) {
		this.receiveComment = receiveComment;
	}

	public boolean getReceiveRevert() {
		return receiveRevert;
	}

	public void setReceiveRevert(boolean receiveRevert) {
		this.receiveRevert = receiveRevert;
	}

	public boolean getOtherMention() {
		return otherMention;
	}

	public void setOtherMention(boolean otherMention) {
		this.otherMention = otherMention;
	}

	public boolean getFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public boolean getRel() {
		return rel;
	}

	public void setRel(boolean rel) {
		this.rel = rel;
	}
}
