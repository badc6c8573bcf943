/*
 * Pairs a string with the time it was created, so callers can test how many whole minutes have
 * passed.
 */
package com.melvaza.icm.datacapture;

import java.util.Date;
import java.util.GregorianCalendar;

public class DatedValue
{
	private Date creation_date = new GregorianCalendar().getTime();

	private String val;
	
	public DatedValue(String val)
	{
		this.val = val;
	}
	
	
	public int elapsedMins()
	{
		Date tmp = new GregorianCalendar().getTime();
		long diff = tmp.getTime() - creation_date.getTime();
		// Truncates twice, so 119999 ms gives 119 s, then 1 minute.
		return (int)((diff/1000)/60);
	}
	
	public boolean hasElapsed(int mins)
	{
		// True once the whole elapsed minutes reach mins.
		if(mins<=elapsedMins()) return true;
		return false;
	}
	
	public String getVal()
	{
		return val;
	}
	
	public static void main(String[] args)
	{
		try
		{
			DatedValue test = new DatedValue("test");
		
			while(true)
			{
				Thread.sleep(1000);
				if(test.hasElapsed(1))
					System.out.println("333");
			
				System.out.println("!!!");
			}
	 	} 
		 catch(Throwable e) {}
		
	}
}
