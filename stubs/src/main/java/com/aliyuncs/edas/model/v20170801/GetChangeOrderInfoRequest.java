// Stand-in for the cloud SDK: written from this project's callers only.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsRequest;

/**
 * Asks for the state of a change order.
 */
public class GetChangeOrderInfoRequest extends AcsRequest<GetChangeOrderInfoResponse> {
}
