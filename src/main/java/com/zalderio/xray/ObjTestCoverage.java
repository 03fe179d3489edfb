/*
 * Holds counts of tests, automated tests, stories and stories with functional tests, along with
 * project and test plan labels, and turns the counts into percentages rounded up. Every field is
 * static, so all instances share one set of values, and constructing any instance resets them all.
 */
package com.zalderio.xray;

import com.zalderio.utils.LogXray;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ObjTestCoverage {
	
	private static int testTotal;
	private static int automatedTestTotal;
	private static int storyTotal;
	private static int storyWithFunctionalTestTotal;
	private static String projectName;
	private static String testPlanId;
	private static String testPlanSummary;
	
	public ObjTestCoverage()
	{
		testTotal = 0;
		automatedTestTotal = 0;
		storyTotal = 0;
		storyWithFunctionalTestTotal = 0;
		projectName = "";
		testPlanId = "";
		testPlanSummary = "";
	}
	
	public void setTestTotal(int value) 
	{
		testTotal = value;
	}
	
	public int getTestTotal() 
	{
		return testTotal;
	}
	
	public void setAutoTestTotal(int value) 
	{
		automatedTestTotal = value;
	}
	
	public int getAutoTestTotal() 
	{
		return automatedTestTotal;
	}
	
	public void setstoryTotal(int value) 
	{
		storyTotal = value;
	}
	
	public int getstoryTotal() 
	{
		return storyTotal;
	}
	
	public void setstoryWithFunctionalTestTotal(int value) 
	{
		storyWithFunctionalTestTotal = value;
	}
	
	public int getstoryWithFunctionalTestTotal() 
	{
		return storyWithFunctionalTestTotal;
	}
	
	public void setProjectName(String value) 
	{
		projectName = value;
	}
	
	public String getProjectName() 
	{
		return projectName;
	}
	public void setTestPlanId(String value) 
	{
		testPlanId = value;
	}
	
	public String getTestPlanId() 
	{
		return testPlanId;
	}
	
	public void setTestPlanSummary(String value) 
	{
		testPlanSummary = value;
	}
	
	public String getTestPlanSummary() 
	{
		return testPlanSummary;
	}
	/**
	 * Returns the percent of stories that have a functional test, rounded up to a whole number: 1
	 * of 3 stories gives 33.33, returned as 34. A story total of zero logs a warning and returns 0
	 * instead of dividing.
	 */
	public static int getTestCoverage()
	{
		if(storyTotal == 0) 
		{
			LogXray.warn("Total number of stories is 0");
			return 0;
		}
		// The "#" pattern prints no decimals and no grouping, so the rounded value is a plain
		// digit string that parses back as an int.
		DecimalFormat df = new DecimalFormat("#");
	    df.setRoundingMode(RoundingMode.CEILING);
		double d = (100.0 * storyWithFunctionalTestTotal) / storyTotal;
		return Integer.parseInt(df.format(d));
		
	}
	/**
	 * Applies the same rounding to automated tests out of all tests: 5 of 8 gives 62.5, returned
	 * as 63. Zero tests returns 0.
	 */
	public static int getTestAutomationCoverage()
	{
		if(testTotal == 0) 
		{
			LogXray.warn("Total number of tests is 0");
			return 0;
		}
		    DecimalFormat df = new DecimalFormat("#");
		    df.setRoundingMode(RoundingMode.CEILING);
		    double d = (100.0 * automatedTestTotal) / testTotal;
		    return Integer.parseInt(df.format(d));
		
	}
}
