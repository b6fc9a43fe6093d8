package com.lanmevia.solarcloud.application.service;

import com.igexin.sdk.PushService;

/**
 * 个推SDK服务
 */
public class DemoPushService extends PushService {
}
