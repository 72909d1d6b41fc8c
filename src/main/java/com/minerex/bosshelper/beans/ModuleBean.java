package com.minerex.bosshelper.beans;

/**
 * 企业模块（queryCompanyModules 应答 "modules" 的一项），icon 为图标地址
 */
public class ModuleBean {
	private String icon;

	public String getIcon() { return icon; }
}
