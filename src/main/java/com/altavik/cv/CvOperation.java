package com.altavik.cv;

import android.app.Application;

/**
 * 
 * 视觉算法库操作方法集合
 * @ClassName:     CvOperation.java
 * @PackageName:   com.altavik.cv
 *
 */
public class CvOperation {	

	private Application application;
	
	/**
	 * 初始化
	 * @param application
	 */
	public static void Init(Application application){
		
	}
	
	
	/**
	 * 
	 * @Desciption 初始化OpenCV
	 */
	public static void initOpenCV(Application application){
		
	}

}
