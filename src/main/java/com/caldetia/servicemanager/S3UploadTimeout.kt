/*
 * Three fixed upload timeout options, each holding its own Long value.
 */
package com.caldetia.servicemanager

enum class S3UploadTimeout(val value: Long) {
	TenMinuteTimeOut(10),
	TwentyMinuteTimeOut(20),
	ThirtyMinuteTimeOut(30),
}
