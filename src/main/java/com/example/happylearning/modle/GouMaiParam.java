/*
 * Groups values for a purchase request under three constructors, each setting a different set of
 * fields while the others keep Java defaults of 0, 0f or null. Getters and setters read or change
 * any field after construction. The fixed serialVersionUID of 1 keeps the serialized form's
 * version stable.
 */
package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

public class GouMaiParam implements Serializable{
	
	/**
	 * 购买参数
	 */
	private static final long serialVersionUID = 1L;
	
	private int GMcode;
	private String cid;
	private int userid;
	private float price;
	private String title;
	private int classid;
	private int peace_leibie;
	private String nianji;
	private String banji;
	private List<GouWuChe.GouWuInfo> glist;
	private String cidname;
	private String bidname;
	/**
	 * Sets pyid, title, cidname and bidname; classid, peace_leibie, nianji, banji and glist stay 0
	 * or null.
	 */
	public GouMaiParam(int GMcode, String cid, int userid,int pyid,float price,String title,String cidname,String bidname) {
		super();
		this.GMcode = GMcode;
		this.cid = cid;
		this.userid = userid;
		this.pyid = pyid;
		this.price = price;
		this.title = title;
		this.cidname = cidname;
		this.bidname = bidname;
	}
	/**
	 * Sets the class-related fields; pyid stays 0 and glist, cidname and bidname stay null.
	 */
	public GouMaiParam(int GMcode, String cid, int userid,
			float price,String title ,int classid, int peace_leibie, String nianji, String banji) {
		super();
		this.GMcode = GMcode;
		this.cid = cid;
		this.userid = userid;
		this.price = price;
		this.title = title;
		this.classid = classid;
		this.peace_leibie = peace_leibie;
		this.nianji = nianji;
		this.banji = banji;
	}
	/**
	 * Assigned only by the first constructor or setPyid; it is 0 after the other two constructors.
	 */
	private int pyid;
	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getGlist; title, classid, pyid and the name fields stay default.
	 */
	public GouMaiParam(int GMcode, String cid, int userid, float price, List<GouWuChe.GouWuInfo> glist) {
		super();
		this.GMcode = GMcode;
		this.cid = cid;
		this.userid = userid;
		this.price = price;
		this.glist = glist;
	}
	public int getGMcode() {
		return GMcode;
	}
	public void setGMcode(int gMcode) {
		GMcode = gMcode;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getPyid() {
		return pyid;
	}
	public void setPyid(int pyid) {
		this.pyid = pyid;
	}
	public String getCidname() {
		return cidname;
	}
	public void setCidname(String cidname) {
		this.cidname = cidname;
	}
	public String getBidname() {
		return bidname;
	}
	public void setBidname(String bidname) {
		this.bidname = bidname;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public int getClassid() {
		return classid;
	}
	public void setClassid(int classid) {
		this.classid = classid;
	}
	public int getPeace_leibie() {
		return peace_leibie;
	}
	public void setPeace_leibie(int peace_leibie) {
		this.peace_leibie = peace_leibie;
	}
	public String getNianji() {
		return nianji;
	}
	public void setNianji(String nianji) {
		this.nianji = nianji;
	}
	public String getBanji() {
		return banji;
	}
	public void setBanji(String banji) {
		this.banji = banji;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<GouWuChe.GouWuInfo> getGlist() {
		return glist;
	}
	public void setGlist(List<GouWuChe.GouWuInfo> glist) {
		this.glist = glist;
	}
	
}
