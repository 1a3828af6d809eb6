// Stand-in for the cloud SDK: written from this project's callers only.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

/**
 * Answer to {@link GetChangeOrderInfoRequest}.
 */
public class GetChangeOrderInfoResponse extends AcsResponse {
}
