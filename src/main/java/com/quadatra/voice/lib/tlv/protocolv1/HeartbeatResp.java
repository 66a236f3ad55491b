package com.quadatra.voice.lib.tlv.protocolv1;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.v1.TlvSignal;

/**
 * <p>
 * Description: 心跳返回
 */
@TlvMsg(
        moduleId = 46080,
        msgCode = 2
)
public class HeartbeatResp extends TlvSignal {
}
