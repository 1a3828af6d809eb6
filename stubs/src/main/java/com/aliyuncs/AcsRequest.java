// Stand-in for the cloud SDK: written from this project's callers only.
package com.aliyuncs;

import lombok.Getter;
import lombok.Setter;

/**
 * A cloud API request answered by a response of type T. Timeouts are in milliseconds.
 */
@Getter
@Setter
public abstract class AcsRequest<T extends AcsResponse> {

    private Integer sysConnectTimeout;

    private Integer sysReadTimeout;
}
