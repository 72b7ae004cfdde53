/*
 * Plain data holder for one setting entry made of six string fields. Each field is read and
 * written through a matching getter and setter with no checks, conversion or defaults, so a field
 * never set reads as null.
 */
package com.pelribex.server.mobilephone.setting;

public class SettingItem
{
	private String title;
	private String subtitle;
	private String key;
	private String value;
	private String hint;
	private String icon;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getHint()
	{
		return hint;
	}

	public void setHint(String hint)
	{
		this.hint = hint;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}
}
