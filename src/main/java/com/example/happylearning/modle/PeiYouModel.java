/*
 * Response holder with a return code, message, paging counts, a cart count and public lists of
 * GouWuChe.GouWuInfo and DingDan.DingDaninfo items.
 */
package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

public class PeiYouModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public int returnCode;
	public String message;
	public int page;
	public int size;
	public int allCount;
	public List<GouWuChe.GouWuInfo> Ldatas;
	public List<GouWuChe.GouWuInfo> Pdatas;
	public int MyGwcNum;	//购物车数量
	public List<DingDan.DingDaninfo> MyOrderData;
	public List<GouWuChe.GouWuInfo> MyShoucang;
}
