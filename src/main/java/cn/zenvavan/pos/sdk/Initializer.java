/*
 * WeiposImpl.keep records capabilities of this type, and WeiposImpl.destroy calls destory on each
 * of them.
 */
package cn.zenvavan.pos.sdk;

/**
 * 需要释放的能力
 */
public interface Initializer {
	void destory();
}
