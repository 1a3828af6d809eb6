// Stand-in for the cloud SDK: written from this project's callers only.
package com.aliyuncs;

/**
 * Base of the responses a client returns.
 */
public abstract class AcsResponse {
}
