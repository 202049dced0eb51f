/*
 * Static helpers shared across the app: current date strings, dp and px conversion, conversion
 * between yyyy-MM-dd text and ten-digit second counts, list de-duplication, full-width to
 * half-width text, punctuation cleanup, mobile number checks and sorting of answer letters. No
 * state is kept between calls; each date helper builds its own SimpleDateFormat per call and works
 * in the device's default time zone, so getTime and getStrTime undo each other.
 */
package com.example.happylearning.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CommonUtil {
	

	@SuppressLint("SimpleDateFormat")
	public static String formatDate() {
		 // Uses the device's default time zone and locale, giving a 19-character timestamp with a
		 // 24-hour clock.
		 Date currentDate=new Date();
		 SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 String time=sdf.format(currentDate);
		return time;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDateforday() {
		Date currentDate=new Date();
		SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd");
		String time=sdf.format(currentDate);
		return time;
	}
		
		/**
		 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
		 */
		public static int dip2px(Context context, float dpValue) {
			// 获取当前手机的像素密度（1个dp对应几个px）
			float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the cast rounds to nearest for non-negative results: 10 dp at
			// density 1.5 gives 15.5 + 0.5 = 16.0, so 16 px.
			return (int) (dpValue * scale + 0.5f); // 四舍五入取整
		}
		/**
		 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
		 */
		public static int px2dip(Context context, float pxValue) {
			// 获取当前手机的像素密度（1个dp对应几个px）
			float scale = context.getResources().getDisplayMetrics().density;
			// Same rounding the other way: 25 px at density 2 gives 12.5 + 0.5 = 13.0, so 13 dp.
			return (int) (pxValue / scale + 0.5f); // 四舍五入取整
		}

	@SuppressLint("SimpleDateFormat")
	public static String getTime(String user_time) {
		// Stays null when the text does not parse, so bad input yields null instead of an
		// exception.
		String t=null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			String str = String.valueOf(l);
			// Keeping the first ten characters of a thirteen-digit millisecond count is the same
			// as dividing by 1000: 1500000000000 becomes 1500000000 seconds.
			t = str.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return t;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getStrTime(String cc_time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long lcc_time = Long.valueOf(cc_time);
		// Input is seconds, so it is multiplied by 1000 in long arithmetic; since getTime parses
		// in the same default time zone, a day passed to getTime comes back as the same day here.
		String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

	public static String getYearAgo(String oldtime){
		String currenttime = CommonUtil.getStrTime(oldtime);
		// The first four characters are the year; adding one and reattaching the -MM-dd tail moves
		// the date one year later as text, so year Y becomes Y + 1.
		String thefore = currenttime.substring(0,4);
		String num = String.valueOf(Integer.valueOf(thefore) + 1);
		String useTheTime = num + currenttime.substring(4);
		return useTheTime;

	}

	 public static List<String> removeDuplicate(List<String> list) {
	        // A LinkedHashSet keeps the first occurrence of each value in its original order: [b,
	        // a, b] becomes [b, a].
	        Set<String> s = new LinkedHashSet<String>();
	        s.addAll(list);
	        // The given list is emptied and refilled in place and then returned, so it must
	        // support clear and addAll, and every holder of that list sees the change.
	        list.clear();
	        list.addAll(s);
	        return list;
	    }

	/**
	 * 全角转换为半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 becomes 32 and continue skips the range check; other characters strictly
			// between 65280 and 65375 move down by 65248, for example 65313 - 65248 = 65.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);

	}

	public static String StringFilter(String str) throws PatternSyntaxException {
		// replaceAll reads its first argument as a regex, but these characters have no regex
		// meaning, so each is replaced literally.
		String str2= str.replaceAll("【", "[");
		String str3=str2.replaceAll("】", "]");
		String str4 =str3.replaceAll("！", "!");// 这三个都是转文字的东西，不是逗号
		
		String regEx="[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str4);
		// trim removes only leading and trailing characters at or below the ordinary space.
		return m.replaceAll("").trim();
	}


	
	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
	// Needs exactly eleven digits: 1, then 30 to 39, 45, 47, 50 to 53, 55 to 59, 80 to 89 or 70,
	// then eight more; matches must cover the whole string.
	String telRegex = "^1(3[0-9]|4[57]|5[0-35-9]|8[0-9]|70)\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}



    //乱序后的答案修改
    public static String getparm_t(String param_t){

        // Rewrites a '|'-separated answer of two to four distinct letters from A to D into
        // ascending order by exact lookup, covering every order of each letter set, e.g. D|B|C
        // gives B|C|D; anything else, such as a single letter or different spacing, comes back
        // unchanged.
        if (param_t.equals("B|A")){
            param_t="A|B";
        }
        if (param_t.equals("C|A")){
            param_t="A|C";
        }
        if (param_t.equals("D|A")){
            param_t="A|D";
        }
        if (param_t.equals("C|B")){
            param_t="B|C";
        }
        if (param_t.equals("D|B")){
            param_t="B|D";
        }
        if (param_t.equals("D|C")){
            param_t="C|D";
        }

        if (param_t.equals("B|A|C")){
            param_t="A|B|C";
        }
        if (param_t.equals("B|C|A")){
            param_t="A|B|C";
        }
        if (param_t.equals("B|A|D")){
            param_t="A|B|D";
        }
        if (param_t.equals("B|D|A")){
            param_t="A|B|D";
        }
        if (param_t.equals("B|D|C")){
            param_t="B|C|D";
        }
        if (param_t.equals("C|B|A")){
            param_t="A|B|C";
        }
        if (param_t.equals("C|A|B")){
            param_t="A|B|C";
        }
        if (param_t.equals("C|A|D")){
            param_t="A|C|D";
        }
        if (param_t.equals("C|D|A")){
            param_t="A|C|D";
        }
        if (param_t.equals("C|D|B")){
            param_t="B|C|D";
        }
        if (param_t.equals("C|B|D")){
            param_t="B|C|D";
        }
        if (param_t.equals("D|A|B")){
            param_t="A|B|D";
        }
        if (param_t.equals("D|A|C")){
            param_t="A|C|D";
        }
        if (param_t.equals("D|B|A")){
            param_t="A|B|D";
        }
        if (param_t.equals("D|B|C")){
            param_t="B|C|D";
        }
        if (param_t.equals("D|C|A")){
            param_t="A|C|D";
        }
        if (param_t.equals("D|C|B")){
            param_t="B|C|D";
        }
        // The checks are not joined with else, so values rewritten above reach this one too; A|B|D
        // maps to itself, and no other sorted result matches a later key, so the extra checks
        // change nothing.
        if (param_t.equals("A|B|D")){
            param_t="A|B|D";
        }
        if (param_t.equals("A|D|C")){
            param_t="A|C|D";
        }
        if (param_t.equals("A|D|B")){
            param_t="A|B|D";
        }
        if (param_t.equals("A|C|B")){
            param_t="A|B|C";
        }

        // Four-letter answers: all 23 orders other than A|B|C|D map to it.
        if (param_t.equals("B|A|C|D")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("B|A|D|C")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("C|A|B|D")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("C|A|D|B")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("D|A|B|C")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("D|A|C|B")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("A|C|B|D")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("A|C|D|B")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("A|B|D|C")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("A|D|B|C")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("A|D|C|B")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("B|C|A|D")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("B|C|D|A")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("B|D|A|C")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("B|D|C|A")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("C|B|A|D")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("C|B|D|A")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("C|D|A|B")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("C|D|B|A")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("D|B|A|C")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("D|B|C|A")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("D|C|A|B")){
            param_t="A|B|C|D";
        }
        if (param_t.equals("D|C|B|A")){
            param_t="A|B|C|D";
        }
        return param_t;
    }

}
