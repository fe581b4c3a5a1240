/*
 * Formats a byte count using whole-number division in steps of 1024, so values truncate: 1536
 * gives "1KB", and exactly 1024 stays "1024byte".
 */
package cn.cyvavia.s2_android.tool;

public class FileSizeUtil{

	public static String byteToSize(long filebyte)
	{
		String size = "";
		
		if(filebyte <=1024)
		{
			size = filebyte+"byte";
		}
		else if(filebyte > 1024 && filebyte <=1024*1024)
		{
			long tempByte = 1024;
			long kbyte = filebyte/tempByte;
			size = kbyte+"KB";
		}
		else if(filebyte > 1024*1024 &&filebyte <=1024*1024*1024)
		{
			long tempByte = 1024;
			
			long temp = filebyte/tempByte;
			
			long Mbyte = temp/(1024);
			size = Mbyte+"MB";
		}
		else{
			long tempByte = 1024;
			
			long temp = filebyte/tempByte;
			
			// Dividing by 1024 and then by 1024*1024 gives whole gigabytes.
			long Gbyte = temp/(1024*1024);
			size = Gbyte+"GB";
		}
		
		return size;
	}
}
