/*
 * Plain holder with public code and text fields, both null until set.
 */
package ralmevel;

public class ResultInfo {
	
	public ResultInfo()
	{
		
	}
	
	public String code;
	
	public String text;

}
