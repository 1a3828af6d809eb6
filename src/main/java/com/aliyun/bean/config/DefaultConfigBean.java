/*
 * Holds default settings as a plain data tree: a root bean with three nested groups for
 * environment credentials and network details, application and deployment settings, and OSS upload
 * settings. Lombok's @Data generates getters, setters, equals, hashCode and toString for the root
 * and each nested class. No defaults or checks are applied here, so any field left unset stays
 * null.
 */
package com.aliyun.bean.config;

import lombok.Data;

/**
 * 默认配置参数类
 */
@Data
public class DefaultConfigBean {

    /**
     * 资源配置
     */
    private Env env;



    /**
     * 应用配置
     */
    private App app;

    /**
     * OSS配置
     */
    private Oss oss;

    /**
     * Static nested class, so it can be created without an enclosing DefaultConfigBean instance,
     * as a binder or deserializer would need.
     */
    @Data
    public static class Env {

        private String accessKeyId;
        private String accessKeySecret;
        private String regionId;

        @Deprecated
        private String domain;
        private String endpoint;
        /**
         * VPC ID
         */
        private String vpcId;

        // 上传jar包路径
        private String jarPath;
    }

    /**
     * The flags are boxed Booleans with three states (true, false, or null when unset), so
     * unboxing an unset flag throws NullPointerException.
     */
    @Data
    public static class Oss {
        //oss region
        private String regionId;
        //oss 桶名称
        private String bucket;
        /*oss 文件路径*/
        private String key;
        /*accessKeyId*/
        private String accessKeyId;
        /*accessKeySecret*/
        private String accessKeySecret;

        /**
         * 是否使用VPC endpoint
         */
        private Boolean useVpcEndpoint;

        /**
         * 是否使用https上传
         */
        private Boolean useHttps;

        /**
         * 是否使用分片上传
         */
        private Boolean useMultipartUpload;
    }

    /**
     * Counts, timeouts and the release type are boxed Integers that stay null when unset, so
     * callers must check before using them as numbers.
     */
    @Data
    public static class App {
        /**
         * 应用ID
         */
        private String appId;

        /*****************************************物料相关配置*********************************/
        /**
         * 物料打包版本
         */
        private String packageVersion;

        /**
         * 容器镜像地址
         */
        private String imageUrl;

        /**
         * batchWaitTime 每批部署等待时间
         */
        private Integer batchWaitTime;

        /*****************************************应用相关配置*********************************/
        /**
         * 应用类型，新建应用使用
         */
        private String type;

        /**
         * 应用描述，新建应用使用
         */
        private String desc;

        /**
         * 部署类型
         */
        private String deployType;

        /**
         * war包地址
         */
        private String warUrl;

        /*****************************************部署相关配置*********************************/
        /**
         * groupId 部署的集群ID
         */
        private String groupId;

        /**
         * batch 部署批次数
         */
        private Integer batch;

        /**
         * 应用环境
         */
        private String appEnv;


        /*****************************************轮询相关配置*********************************/
        /**
         * 轮询总超时时间
         */
        private Integer stageTimeout;
        /**
         * 服务操作超时时间
         */
        private Integer serviceStageTimeout;

        /**
         * 实例操作超时时间
         */
        private Integer instanceStageTimeout;

        /**
         * 轮询间隔时间
         */
        private Integer traceInterval;

        /**
         * 发布类型
         */
        private Integer releaseType;
    }
}
