/*
 * A plain holder for one answer entry. Every field is a String with a getter and a setter that
 * read or write it directly, with no checks or conversion, and each field is null until it is set.
 */
package com.velranex.trackd.Messaging;

public class Answers {
	/**
	 * This field is read and written through getLabel and setLabel, not through accessors named
	 * after it.
	 */
	private String leftLabel;
	private String answer;
	private String read;
	private String section;
	private String username;
	private String attachment;
	private String time;
	private String answertype;
	/**
	 * count, total and average are stored as text, so callers must parse them before doing any
	 * arithmetic.
	 */
	private String count;
	private String total;
	private String average;
	private String siteId;
	private String isccuser;

	public String getIsccuser() {
		return isccuser;
	}
	public void setIsccuser(String isccuser) {
		this.isccuser = isccuser;
	}

	/**
	 * The getter is spelled with a lowercase s while the setter is setSiteId, so callers must use
	 * these exact names.
	 */
	public String getsiteId() {
		return siteId;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getLabel(){return leftLabel;}
	public void setLabel(String label){ this.leftLabel=label;}

	public String getAverage(){return average;}
	public void setAverage(String average){ this.average=average;}

	public void setTotal(String total) {
		this.total = total;
	}
	public String getTotal() {
		return total;
	}

	public void setCount(String count) {
		this.count = count;
	}
	public String getCount() {
		return count;
	}

	public void setAnswertype(String answertype) {
		this.answertype = answertype;
	}
	public String getAnswertype() {
		return answertype;
	}

	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public String getAttachment() {
		return attachment;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}

	public void setSection(String section) {
		this.section = section;
	}
	public String getSection() {
		return section;
	}

	public void setRead(String read) {
		this.read = read;
	}
	public String getRead() {
		return read;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getAnswer() {
		return answer;
	}
}
