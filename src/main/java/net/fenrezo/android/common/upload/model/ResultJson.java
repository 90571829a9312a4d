package net.fenrezo.android.common.upload.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * saveIcon / uploadBlockFile 的返回。
 */
public class ResultJson extends RE_Result {
}
