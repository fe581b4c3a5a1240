/*
 * Maps file names to drawable resource ids for list icons and share icons, and to a small
 * media-type number, using the lowercased text after the last dot. Each lookup tests the
 * FormatBean suffix lists in a fixed order and returns on the first match, so a suffix found in
 * two lists gets the earlier list's icon. getNewPath renames the last path segment but keeps its
 * extension.
 */
package cn.cyvavia.s2_android.tool;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.FormatBean;

public class FileIconUtil {
	/**
	 * Type 1 gets the folder icon whatever its name; every other type is looked up by name.
	 */
	public static int getIcon(FileBean bean) {
		int res = 0;
		String name = bean.getName();
		if (bean.getType() == 1) {
			res = R.drawable.icon_folder;
		} else {
			res = getIcon(name);
		}
		return res;
	}

	public static int getShareIcon(FileBean bean) {
		int res = 0;
		String name = bean.getName();
		if (bean.getType() == 1) {
			res = R.drawable.share_icon_folder;
		} else {
			res = getShareIcon(name);
		}
		return res;
	}

	/**
	 * Falls back to share_icon_exe when no list matches or the name has no dot. It also falls back
	 * when the first dot is the first character, as in ".a.txt", because indexOf must be above 0.
	 */
	public static int getShareIcon(String name) {
		int res = R.drawable.share_icon_exe;
		if (name.indexOf(".") > 0) {
			// For "Photo.Final.JPG" the suffix is "jpg": only the part after the last dot counts.
			// It is lowercased before the exact equals checks, so a list entry must be lowercase
			// to match.
			String suffix = name.substring(name.lastIndexOf(".") + 1)
					.toLowerCase();
			for (String s : FormatBean.apps) {
				if (s.equals(suffix)) {
					res = R.drawable.share_icon_exe;
					return res;
				}
			}
			for (String s : FormatBean.apks) {
				if (s.equals(suffix)) {
					res = R.drawable.share_icon_apk;
					return res;
				}
			}
			for (String s : FormatBean.images) {
				if (s.equals(suffix)) {
					res = R.drawable.pictures_no;
					return res;
				}
			}
			for (String s : FormatBean.videos) {
				if (s.equals(suffix)) {
					res = R.drawable.video_no;
					return res;
				}
			}
			for (String s : FormatBean.musics) {
				if (s.equals(suffix)) {
					res = R.drawable.share_icon_music;
					return res;
				}
			}
			for (String s : FormatBean.words) {
				if (s.equals(suffix)) {
					res = R.drawable.share_icon_word;
					return res;
				}
			}
			for (String s : FormatBean.rars) {
				if (s.equals(suffix)) {
					res = R.drawable.share_icon_rar;
					return res;
				}
			}
		}
		return res;
	}

	public static int getIcon(String name) {
		// Does the same lookup as getShareIcon(String) but with list-view drawables and eight more
		// lists after rars; the default is icon_exe.
		int res = R.drawable.icon_exe;
		if (name.indexOf(".") > 0) {
			String suffix = name.substring(name.lastIndexOf(".") + 1)
					.toLowerCase();
			for (String s : FormatBean.apps) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_exe;
					return res;
				}
			}
			for (String s : FormatBean.apks) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_apk;
					return res;
				}
			}
			for (String s : FormatBean.images) {
				if (s.equals(suffix)) {
					res = R.drawable.pictures_no;
					return res;
				}
			}
			for (String s : FormatBean.videos) {
				if (s.equals(suffix)) {
					res = R.drawable.video_no;
					return res;
				}
			}
			for (String s : FormatBean.musics) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_music;
					return res;
				}
			}
			for (String s : FormatBean.words) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_word;
					return res;
				}
			}
			for (String s : FormatBean.rars) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_rar;
					return res;
				}
			}

			for (String s : FormatBean.dxf) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_dxf;
					return res;
				}
			}
			for (String s : FormatBean.eps) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_eps;
					return res;
				}
			}
			for (String s : FormatBean.html) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_html;
					return res;
				}
			}
			for (String s : FormatBean.pdf) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_pdf;
					return res;
				}
			}
			for (String s : FormatBean.ppt) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_ppt;
					return res;
				}
			}
			for (String s : FormatBean.psd) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_psd;
					return res;
				}
			}
			for (String s : FormatBean.txt) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_txt;
					return res;
				}
			}
			for (String s : FormatBean.xls) {
				if (s.equals(suffix)) {
					res = R.drawable.icon_xls;
					return res;
				}
			}
		}
		return res;
	}

	/**
	 * Returns 2 for images, 1 for videos, 3 for music and 0 for anything else, including names
	 * without a usable dot.
	 */
	public static int getSuffix(String name) {
		int res = 0;
		if (name.indexOf(".") > 0) {
			String suffix = name.substring(name.lastIndexOf(".") + 1)
					.toLowerCase();
			for (String s : FormatBean.images) {
				if (s.equals(suffix)) {
					res = 2;
					return res;
				}
			}
			for (String s : FormatBean.videos) {
				if (s.equals(suffix)) {
					res = 1;
					return res;
				}
			}
			for (String s : FormatBean.musics) {
				if (s.equals(suffix)) {
					res = 3;
					return res;
				}
			}
		}
		return res;
	}

	/**
	 * For "/a/b/c.txt" with "d", the prefix "/a/b/" is kept, the dot at 6 lies after the slash at
	 * 4, and the result is "/a/b/d.txt". For "/a.b/c" the result is "/a.b/d", because its dot lies
	 * before the slash. With no slash, index -1 leaves an empty prefix.
	 */
	public static String getNewPath(String path, String newName) {
		int index = 0;
		index = path.lastIndexOf("/");
		int slash = index;
		String extension;
		String newPath = path.substring(0, index + 1);

		index = path.lastIndexOf(".");
		// only a dot inside the file name marks an extension
		if (index != -1 && index > slash) {
			extension = path.substring(index);
			newPath = newPath + newName + extension;
		} else {
			newPath = newPath + newName;
		}
		return newPath;
	}
}
