package com.melvaza.icm.utils;

public class Version {

    private static String MT_TAG = "Examplesoft Tagger";

	public static String getBuildEnv()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("BuildArch   = ").append("linux").append("\n");
		sb.append("BuildDate   = ").append(Version.getBuildDate()).append("\n");
		sb.append("BuildNumber = ").append(Version.getBuildNumber()).append("\n");
		sb.append("BuildType   = ").append("SYM").append("\n");		

		return sb.toString();
	}
	
	public static String getBuildNumber()
	{
		return "71763";
	}
	
	public static String getBuildDate()
	{
		return "20090112";
	}
	
	public static String getBuildYear()
	{
		return getBuildDate().substring(0,4);
	}
	

    public static String getMTVersion() {
        return "4.1.3";
    }

    public static String getMTVersionBN() {
        // Joins the tag, version and build number, for example "<tag> 4.1.3 BN: <build number>".
        return MT_TAG + " " + getMTVersion() + " BN: " + getBuildNumber();
    }

    public static String getMTVersionBlurb() {
        return getMTVersionBlurb("");
    }

    public static String getMTVersionBlurb(String title) {
        return ("\t" + title + "\n"
                + "\tCore version '" + getMTVersionBN() + "'\n\n"
                + "\t(c) copyright 2000-" + getBuildYear() + ", Examplesoft Corp.\n"
                + "\tAll Rights Reserved.\n");
    }
    

    public static void main(String args[]) {
        System.out.println(getMTVersionBlurb());        
        System.out.println("");
        System.out.println(getBuildEnv());
    }
}
