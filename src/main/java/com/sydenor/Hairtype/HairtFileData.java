/*
 * Mutable record for one element parsed by Hairtype.getHairtypeFile.
 */
package com.sydenor.Hairtype;

public class HairtFileData
{
	public String id = "";
	public String pv_name = "";
	public String type = "";
	public String address = "";
	public String savename = "";
	public String heat ="";
}
