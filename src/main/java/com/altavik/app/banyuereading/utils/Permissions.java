package com.altavik.app.banyuereading.utils;

/**
 * 权限结果
 *
 */
enum Permissions {

	/** 权限通过 */
	GRANTED,

	/** 权限拒绝 */
	DENIED,

	/** 未找到匹配的权限 */
	NOT_FOUND

}
