/*
 * Sends one raw command and returns its status and response bytes as a SamResult.
 */
package cn.zenvavan.pos.sdk;

import cn.zenvavan.service.sam.SamResult;

/**
 * PSAM 卡
 */
public interface PsamManager {
	SamResult doCommand(byte[] cmd);
}
