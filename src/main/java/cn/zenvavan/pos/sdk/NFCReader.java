package cn.zenvavan.pos.sdk;

/**
 * NFC卡读取器
 *
 */
public interface NFCReader {
	/* 常用卡类型：M1  Felica  */
	/** M1卡类型  */
	public static final int TYPE_M1 = 0x01;
	
	/**
	 * NFC卡片
	 * 
	 *
	 */
	public interface NFCCard {
		/** 卡类型的枚举 */
		public int getCardType();

		/** 读数据(M1类型:参数:扇区值 ) 2.(Felica类型:参数:块值;取Felica符合标准的标签值)*/
		public byte[] readData(int index);

		/** 写数据(M1类型:参数1.扇区值;参数2.写入值;2.(Felica类型:参数1.块值;参数2.写入值(写入值填充为符合Felica规定的大小-16byte)*/
		public void writeData(int index, byte[] data);
	
	}
	
	/**
	 * 嗅探回调
	 */
	public interface OnSniffingListener {
		/** 卡片连接成功 */
		public void onCardConnected(NFCCard card);
		
	}

	/**
	 * 嗅探方法。
	 * 请在onResume中调用，在onPause中移除
	 */
	public  void sniffing(OnSniffingListener listener);

}
