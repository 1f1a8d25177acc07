/*
 * Two matching request/result code pairs, 44 and 55, shared as interface constants.
 */
package com.raldator.sdk.app;

/**     
 * 类名称：Constants代表   常量类
 */
public interface Constants {

	int REQUEST_CODE_4 = 44;
	int RESULT_CODE_4 = 44;
	int REQUEST_CODE_5 = 55;
	int RESULT_CODE_5 = 55;

}
