package net.fenrezo.android.common.redenvelope;

import net.fenrezo.android.core.http.RE_Result;

/**
 * redenvelope/getOne: the red envelope to open, if any.
 */
public class RE_OpenRedEnvelope extends RE_Result {
    public BonusDTO bonusDTO;

    public static class BonusDTO {
        public String redEnvelopeId;
    }
}
