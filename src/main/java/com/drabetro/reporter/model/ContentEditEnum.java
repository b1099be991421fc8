/*
 * Three constants with no fields or methods; declaration order fixes ordinals 0 to 2.
 */
package com.drabetro.reporter.model;

public enum ContentEditEnum {
	//发爆料
	BROKE_ADD,
	CONSULT_ADD,
	CONSULT_CLOSE
}
