/*
 * Turns arrays of strings, doubles or longs into one newline-separated block, with one overload
 * colouring each number against a reference close.
 */
package com.zenlelin.opp.frame.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class SpannableStringUtil
{

	/**
	 * A newline follows every element, so {"a","b"} gives "a\nb\n" and an empty array gives "".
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

	public static SpannableStringBuilder breakLine(double[] ds , double yesterdayClosed)
	{
		SpannableStringBuilder sb = new SpannableStringBuilder();
		int green = Color.parseColor("#66cc33");
		int index = 0;
		for(double d : ds)
		{
			String temp = StringUtil.to2Decimal(d) + "\n";
			sb.append(temp);
			// index is where the current line starts; end covers the number and its newline, so
			// each span colours the whole line and the next line starts at end.
			int end = index + temp.length();
			// Exactly 0.0 is always black; otherwise below yesterdayClosed is green, and equal or
			// above is red, so with 10 as the close, 0, 9.5 and 10 give black, green and red.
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
}
