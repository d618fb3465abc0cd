/*
 * Holds the values Keys, KeyType and OutPath behind plain accessors; KeyType is a boxed Integer,
 * so it may be null.
 */
package com.obvara.kechengbiao.yimilan.entity;

public class LicenseInfo {
	String Keys;
	Integer KeyType;
    String OutPath; 

	public String getOutPath() {
		return OutPath;
	}

	public void setOutPath(String outPath) {
		OutPath = outPath;
	}

	public Integer getKeyType() {
		return KeyType;
	}

	public void setKeyType(Integer keyType) {
		KeyType = keyType;
	}

	public String getKeys() {
		return Keys;
	}

	public void setKeys(String keys) {
		Keys = keys;
	}

}
