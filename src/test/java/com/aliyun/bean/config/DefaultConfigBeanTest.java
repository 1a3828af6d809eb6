/*
 * Binds a settings JSON with env, app and oss sections into DefaultConfigBean through Jackson. It
 * checks that each field given lands on its getter and that fields left out stay null.
 */
package com.aliyun.bean.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DefaultConfigBeanTest {

    @Test
    void bindsSettingsDocument() throws Exception {
        String json = "{\"env\": {\"regionId\": \"cn-hangzhou\", \"jarPath\": \"target/app.jar\"},"
                + " \"app\": {\"appId\": \"app-1\", \"batch\": 2},"
                + " \"oss\": {\"bucket\": \"builds\", \"useHttps\": true}}";

        DefaultConfigBean config = new ObjectMapper().readValue(json, DefaultConfigBean.class);

        assertEquals("cn-hangzhou", config.getEnv().getRegionId());
        assertEquals("target/app.jar", config.getEnv().getJarPath());
        assertEquals("app-1", config.getApp().getAppId());
        // Batch arrives as a JSON number and reads back as 2.
        assertEquals(2, config.getApp().getBatch());
        assertEquals("builds", config.getOss().getBucket());
        assertEquals(true, config.getOss().getUseHttps());
        // A field missing from the JSON stays null, so stageTimeout and the oss regionId have no
        // default values. The oss regionId is separate from the env regionId set above.
        assertNull(config.getApp().getStageTimeout());
        assertNull(config.getOss().getRegionId());
    }
}
