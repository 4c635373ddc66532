/*
 * Shared printer definitions: the EVENT_ codes passed as the what argument of
 * OnEventListener.onEvent, plus the layout and font enums taken by the printText methods of
 * Printer and LatticePrinter.
 */
package cn.zenvavan.pos.sdk;

/**
 * 打印公共定义
 */
public interface IPrint {
	/** 调用异常 */
	public static final int EVENT_UNKNOWN = 0;
	/** 打印完成 */
	public static final int EVENT_OK = 1;
	/** 缺纸 */
	public static final int EVENT_NO_PAPER = 2;
	/** 打印头过热 */
	public static final int EVENT_HIGH_TEMP = 3;
	/** 打印失败 */
	public static final int EVENT_PRINT_FAILD = 4;

	/**
	 * Only Printer.printText takes a Gravity; LatticePrinter.printText has no alignment argument.
	 */
	public enum Gravity {
		LEFT, CENTER, RIGHT
	}

	public enum FontFamily {
		SONG, HEI
	}

	public enum FontSize {
		SMALL, MEDIUM, LARGE, EXTRALARGE
	}

	public enum FontStyle {
		NORMAL, BOLD
	}

	/**
	 * 打印事件回调，在主线程执行
	 */
	public interface OnEventListener {
		public void onEvent(int what, String info);
	}

	void setOnEventListener(OnEventListener listener);
}
