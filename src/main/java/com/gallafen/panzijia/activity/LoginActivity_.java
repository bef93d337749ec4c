package com.gallafen.panzijia.activity;

import com.gallafen.panzijia.LoginActivity;

/**
 * 登录页的另一个名字（商城按注解生成类的写法启动它）：与 LoginActivity 是同一个页面
 */
public final class LoginActivity_ extends LoginActivity {
}
