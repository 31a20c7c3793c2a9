package com.zenlelin.opp.frame.utils;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

public class SpannableStringUtil
{

	/**
	 * Each item is followed by a newline, so a non-empty result always ends with "\n". An empty
	 * array gives "".
	 */
	public static String breakLine(String[] strings)
	{
		String temp = "";
		for(String s : strings)
		{
			temp += s + "\n";
		}
		return temp;
	}

	public static String breakLine(double[] ds)
	{
		String temp = "";
		for(double d : ds)
		{
			temp += StringUtil.to2Decimal(d) + "\n";
		}
		return temp;
	}

	/**
	 * One coloured line per value: zero is black, below yesterdayClosed is green, equal or above
	 * is red. The zero check wins, even when yesterdayClosed is negative.
	 */
	public static SpannableStringBuilder breakLine(double[] ds , double yesterdayClosed)
	{
		SpannableStringBuilder sb = new SpannableStringBuilder();
		int green = Color.parseColor("#66cc33");
		int index = 0;
		for(double d : ds)
		{
			String temp = StringUtil.to2Decimal(d) + "\n";
			sb.append(temp);
			// The span covers the value and its newline, and index carries the running offset. For
			// example, "12.05\n" spans 0..6 and the next line starts at 6.
			int end = index + temp.length();
			if(d == 0.0)
			{
				sb.setSpan(new ForegroundColorSpan(Color.BLACK), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if(d < yesterdayClosed)
			{
				sb.setSpan(new ForegroundColorSpan(green), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				sb.setSpan(new ForegroundColorSpan(Color.RED), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			index = end;
		}
		return sb;
	}

	public static String breakLine(long[] longs)
	{
		String temp = "";
		for(long l : longs)
		{
			temp += l + "\n";
		}
		return temp;
	}

	private SpannableStringBuilder change()
	{
		/** 设置文字颜色 **/
		SpannableStringBuilder builder = new SpannableStringBuilder();
		/** 正常文本 **/
		String s0 = "买1";
		/** 蓝色文字 **/
		String str1 = "12.05";
		/** 正常文本 **/
		String str2 = "500";
		int index = 0;
		int end = index + s0.length();
		builder.append(s0);
		builder.setSpan(new TypefaceSpan("default"), index, end,
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 默认
		index = end;
		end += str1.length();
		builder.append(str1);
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0AA8FA")),
		        index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		index = end;
		end += str2.length();
		builder.append(str2);
		builder.setSpan(new TypefaceSpan("default"), index, end,
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 默认
		return builder;
	}

	private Spanned changeText2Html()
	{
		String s1 = "<span style=\"width:100px;\">买1</span>";
		String s2 = "<span><font color=\"#ff0000\">" + "12.05" + "</font></span>";
		String s3 = "<span>500</span>";
		String all = s1 + s2 + s3;
		Spanned spann = Html.fromHtml(all);
		return spann;
	}
}
