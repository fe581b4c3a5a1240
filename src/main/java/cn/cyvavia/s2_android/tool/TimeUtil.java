/*
 * Formats timestamps as text and groups MediaBean lists into per-day lists, newest first. Each
 * grouping method sorts the caller's list in place with MyComparator, then buckets entries by a
 * day string in a LinkedHashMap so the groups keep the sorted order. unpackList reads up_date as
 * seconds through timeToDay. localUnpackList and LocalunpackList read it as milliseconds through
 * millisToDay and run the same steps.
 */
package cn.cyvavia.s2_android.tool;

import cn.cyvavia.s2_android.bean.MediaBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TimeUtil {

	/**
	 * 时间戳转换成时间
	 * 
	 * @return
	 */
	public static String timeToTime(long s) {
		// Uses the default time zone, so the same stamp prints differently on devices in different
		// zones.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(new Date(s));
		return date;
	}

	/**
	 * 时间戳转换成时间
	 * 
	 * @return
	 */
	public static String timeToVideoTime(long s) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		// Treats s as a duration in milliseconds: subtracting the raw zone offset cancels the
		// shift the formatter adds. For example, 3,725,000 gives 01:02:05 in zones without
		// daylight saving, and durations of 24 h or more wrap back to 00.
		String date = sdf.format(s - TimeZone.getDefault().getRawOffset());
		return date;
	}

	// 按时间戳，进行分组
	public static List<List<MediaBean>> unpackList(List<MediaBean> mlist) {

		// Sorts the caller's list in place, so the caller sees the new order; after this every
		// day's items sit next to each other.
		Collections.sort(mlist, new MyComparator());

		Map<String, List<MediaBean>> map = new LinkedHashMap<String, List<MediaBean>>();

		for (MediaBean mediaBean : mlist) {
			String date = timeToDay(mediaBean.getUp_date());

			List<MediaBean> mapList = map.get(date);
			if (mapList == null) {
				// 不存在，新建一个list
				List<MediaBean> list = new ArrayList<MediaBean>();
				list.add(mediaBean);
				map.put(date, list);
			} else {
				List<MediaBean> list = map.get(date);
				list.add(mediaBean);
			}
		}

		// Each group is the same list held in the map, in first-seen order, so the newest day
		// comes first.
		List<List<MediaBean>> mGroupList = new ArrayList<List<MediaBean>>();
		for (Map.Entry<String, List<MediaBean>> entry : map.entrySet()) {
			List<MediaBean> val = entry.getValue();
			mGroupList.add(val);
		}

		return mGroupList;
	}

	/**
	 * 时间戳转成日期
	 * 
	 * @return
	 */
	public static String timeToDay(long s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// s is in seconds; times 1000 gives Date's milliseconds, e.g. 86400 formats as 1970年01月02日
		// in UTC.
		String date = sdf.format(new Date(s * 1000));
		return date;
	}

	// 按时间戳，进行分组
	public static List<List<MediaBean>> localUnpackList(List<MediaBean> mlist) {

		Collections.sort(mlist, new MyComparator());

		Map<String, List<MediaBean>> map = new LinkedHashMap<String, List<MediaBean>>();

		for (MediaBean mediaBean : mlist) {
			// Unlike unpackList, up_date is read as milliseconds here.
			String date = millisToDay(mediaBean.getUp_date());

			List<MediaBean> mapList = map.get(date);
			if (mapList == null) {
				// 不存在，新建一个list
				List<MediaBean> list = new ArrayList<MediaBean>();
				list.add(mediaBean);
				map.put(date, list);
			} else {
				List<MediaBean> list = map.get(date);
				list.add(mediaBean);
			}
		}

		List<List<MediaBean>> mGroupList = new ArrayList<List<MediaBean>>();
		for (Map.Entry<String, List<MediaBean>> entry : map.entrySet()) {
			List<MediaBean> val = entry.getValue();
			mGroupList.add(val);
		}

		return mGroupList;
	}

	/**
	 * 时间戳转成日期
	 * 
	 * @return
	 */
	public static String millisToDay(long s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String date = sdf.format(new Date(s));
		return date;
	}

	static class MyComparator implements Comparator<MediaBean> {
		@Override
		public int compare(MediaBean lhs, MediaBean rhs) {
			// Comparing b to a reverses the order so larger, newer stamps come first; equal stamps
			// keep their relative order because Collections.sort is stable.
			Long a = lhs.getUp_date();
			Long b = rhs.getUp_date();
			return b.compareTo(a);
		}
	}

	// 按时间戳，进行分组
	public static List<List<MediaBean>> LocalunpackList(List<MediaBean> mlist) {

		Collections.sort(mlist, new MyComparator());

		Map<String, List<MediaBean>> map = new LinkedHashMap<String, List<MediaBean>>();

		for (MediaBean mediaBean : mlist) {
			String date = millisToDay(mediaBean.getUp_date());

			List<MediaBean> mapList = map.get(date);
			if (mapList == null) {
				// 不存在，新建一个list
				List<MediaBean> list = new ArrayList<MediaBean>();
				list.add(mediaBean);
				map.put(date, list);
			} else {
				List<MediaBean> list = map.get(date);
				list.add(mediaBean);
			}
		}

		List<List<MediaBean>> mGroupList = new ArrayList<List<MediaBean>>();
		for (Map.Entry<String, List<MediaBean>> entry : map.entrySet()) {
			List<MediaBean> val = entry.getValue();
			mGroupList.add(val);
		}

		return mGroupList;
	}

}
