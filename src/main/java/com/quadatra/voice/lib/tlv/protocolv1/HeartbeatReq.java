package com.quadatra.voice.lib.tlv.protocolv1;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.v1.TlvSignal;

/**
 * <p>
 * Description: 心跳请求
 */
@TlvMsg(
        moduleId = 46080,
        msgCode = 1
)
public class HeartbeatReq extends TlvSignal {
}
