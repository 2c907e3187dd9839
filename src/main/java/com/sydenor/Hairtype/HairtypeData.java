/*
 * Mutable record for one element parsed by Hairtype.getHairtype.
 */
package com.sydenor.Hairtype;

public class HairtypeData
{
	public String id = "";
	public String title = "";
	public String num = "";
}
