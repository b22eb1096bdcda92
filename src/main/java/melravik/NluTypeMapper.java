/*
 * Maps each NLU service name to the generic Type that an NLU response for that service should be
 * read as. Each constant pairs an intent class with a result class inside NLU. The pair is
 * captured through a Gson TypeToken, so the type arguments survive erasure and come back as a
 * parameterized Type. Default.get puts these constants into a fresh map keyed by service string.
 * That map has the Map<String, Type> shape the classifiers in the classify package take in and
 * return values from.
 */
package melravik;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import melravik.scheme.APPIntent;
import melravik.scheme.AlarmIntent;
import melravik.scheme.AudioIntent;
import melravik.scheme.AudioResult;
import melravik.scheme.BroadcastIntent;
import melravik.scheme.CallIntent;
import melravik.scheme.ContactIntent;
import melravik.scheme.CookBookIntent;
import melravik.scheme.FlightIntent;
import melravik.scheme.Intent;
import melravik.scheme.LocalSearchIntent;
import melravik.scheme.MapIntent;
import melravik.scheme.MusicIntent;
import melravik.scheme.MusicResult;
import melravik.scheme.NLU;
import melravik.scheme.PoiResult;
import melravik.scheme.ReminderIntent;
import melravik.scheme.Result;
import melravik.scheme.SMSIntent;
import melravik.scheme.SettingExtIntent;
import melravik.scheme.SettingIntent;
import melravik.scheme.StockIntent;
import melravik.scheme.StockResult;
import melravik.scheme.TrafficControlIntent;
import melravik.scheme.TrafficControlResult;
import melravik.scheme.TrafficIntent;
import melravik.scheme.WeatherIntent;
import melravik.scheme.WeatherResult;
import melravik.scheme.YPCallIntent;

/**
 * Interface fields are implicitly public, static and final, so each constant is built once when
 * the interface is initialized and is shared by every implementation.
 */
interface NluTypeMapper {

    /**
     * The empty braces create an anonymous subclass of TypeToken. That subclass records
     * NLU<MusicIntent, MusicResult> as its generic superclass, and getType reads it back as a full
     * parameterized Type rather than the bare NLU class.
     */
    public static final Type MUSIC = new TypeToken<NLU<MusicIntent, MusicResult>>() {
    }.getType();
    public static final Type AUDIO = new TypeToken<NLU<AudioIntent, AudioResult>>() {
    }.getType();
    /**
     * Result.NullResult fills the result slot here and in most of the constants below; only music,
     * audio, stock, weather, map and traffic control carry a concrete result class.
     */
    public static final Type ALARM = new TypeToken<NLU<AlarmIntent, Result.NullResult>>() {
    }.getType();
    public static final Type SETTING = new TypeToken<NLU<SettingIntent, Result.NullResult>>() {
    }.getType();
    public static final Type SETTING_EXT = new TypeToken<NLU<SettingExtIntent, Result.NullResult>>() {
    }.getType();
    public static final Type REMINDER = new TypeToken<NLU<ReminderIntent, Result.NullResult>>() {
    }.getType();
    public static final Type STOCK = new TypeToken<NLU<StockIntent, StockResult>>() {
    }.getType();
    public static final Type WEATHER = new TypeToken<NLU<WeatherIntent, WeatherResult>>() {
    }.getType();
    public static final Type APP = new TypeToken<NLU<APPIntent, Result.NullResult>>() {
    }.getType();
    /**
     * ANSWER, WIFI_CONNECT, WAKEUP_WORD, SETTING_MAP and ERROR_REPORT are separate constants built
     * from the same type arguments, Intent.NullIntent with Result.NullResult.
     */
    public static final Type ANSWER = new TypeToken<NLU<Intent.NullIntent, Result.NullResult>>() {
    }.getType();
    public static final Type CALL = new TypeToken<NLU<CallIntent, Result.NullResult>>() {
    }.getType();
    public static final Type CONTACT = new TypeToken<NLU<ContactIntent, Result.NullResult>>() {
    }.getType();
    public static final Type SMS = new TypeToken<NLU<SMSIntent, Result.NullResult>>() {
    }.getType();
    public static final Type FLIGHT = new TypeToken<NLU<FlightIntent, Result.NullResult>>() {
    }.getType();
    public static final Type LOCAL_SEARCH = new TypeToken<NLU<LocalSearchIntent, Result.NullResult>>() {
    }.getType();
    public static final Type MAP = new TypeToken<NLU<MapIntent, PoiResult>>() {
    }.getType();
    public static final Type TRAFFIC = new TypeToken<NLU<TrafficIntent, Result.NullResult>>() {
    }.getType();
    public static final Type WIFI_CONNECT = new TypeToken<NLU<Intent.NullIntent, Result.NullResult>>() {
    }.getType();
    public static final Type TRAFFIC_CONTROL = new TypeToken<NLU<TrafficControlIntent, TrafficControlResult>>() {
    }.getType();
    public static final Type BROADCAST = new TypeToken<NLU<BroadcastIntent, Result.NullResult>>() {
    }.getType();
    public static final Type WAKEUP_WORD = new TypeToken<NLU<Intent.NullIntent, Result.NullResult>>() {
    }.getType();
    public static final Type YP_CALL = new TypeToken<NLU<YPCallIntent, Result.NullResult>>() {
    }.getType();
    public static final Type SETTING_MAP = new TypeToken<NLU<Intent.NullIntent, Result.NullResult>>() {
    }.getType();
    public static final Type COOK_BOOK = new TypeToken<NLU<CookBookIntent, Result.NullResult>>() {
    }.getType();
    public static final Type ERROR_REPORT = new TypeToken<NLU<Intent.NullIntent, Result.NullResult>>() {
    }.getType();

    /**
     * Unlike every other constant, CHAT is the raw NLU class rather than a TypeToken result, so it
     * carries no intent or result type arguments.
     */
    public static final Type CHAT = NLU.class;

    /**
     * Returns the service-key-to-Type table that classifiers look up, where a key is either a
     * service string or the code "ANSWER".
     */
    Map<String, Type> get();


    /**
     * Stateless implementation; each call to get builds and returns a new map, so callers never
     * share one instance.
     */
    public static final class Default implements NluTypeMapper {

        @Override
        public Map<String, Type> get() {
            // LinkedHashMap keeps the insertion order below when the map is iterated, and keys
            // match exactly and case-sensitively. A repeated key would replace the earlier entry.
            // The three setting keys all map to SETTING_EXT. "ANSWER" is stored alongside the
            // service names because classifiers look it up by the response's code field rather
            // than by its service field.
            final Map<String, Type> serviceTypes = new LinkedHashMap<String, Type>();
            // 音乐
            serviceTypes.put("cn.yunzhisheng.music", MUSIC);
            // 音频
            serviceTypes.put("cn.yunzhisheng.audio", AUDIO);
            // 设置
            serviceTypes.put("cn.yunzhisheng.setting", SETTING_EXT);
            // 设置->系统控制
            serviceTypes.put("cn.yunzhisheng.setting.common", SETTING_EXT);
            // 设置 移动互联
            serviceTypes.put("cn.yunzhisheng.setting.mp", SETTING_EXT);
            // 闹钟
            serviceTypes.put("cn.yunzhisheng.alarm", ALARM);
            // 提醒
            serviceTypes.put("cn.yunzhisheng.reminder", REMINDER);
            // 股票
            serviceTypes.put("cn.yunzhisheng.stock", STOCK);
            // 天气
            serviceTypes.put("cn.yunzhisheng.weather", WEATHER);
            // app控制
            serviceTypes.put("cn.yunzhisheng.appmgr", APP);
            // 聊天
            serviceTypes.put("cn.yunzhisheng.chat", CHAT);
            // 问答
            serviceTypes.put("ANSWER", ANSWER);
            // 呼叫
            serviceTypes.put("cn.yunzhisheng.call", CALL);
            // 通讯录
            serviceTypes.put("cn.yunzhisheng.contact", CONTACT);
            // 短信
            serviceTypes.put("cn.yunzhisheng.sms", SMS);
            // 航班
            serviceTypes.put("cn.yunzhisheng.flight", FLIGHT);
            // 本地搜索
            serviceTypes.put("cn.yunzhisheng.localsearch", LOCAL_SEARCH);
            // 地图
            serviceTypes.put("cn.yunzhisheng.map", MAP);
            // 交通
            serviceTypes.put("cn.yunzhisheng.traffic", TRAFFIC);
            // wifi连接
            serviceTypes.put("cn.yunzhisheng.connect", WIFI_CONNECT);
            // 广播
            serviceTypes.put("cn.yunzhisheng.broadcast", BROADCAST);
            // 汽车部分
            // 车联网控制
            serviceTypes.put("cn.yunzhisheng.traffic.control", TRAFFIC_CONTROL);
            // 设置唤醒词
            serviceTypes.put("cn.yunzhisheng.wakeupword", WAKEUP_WORD);
            // 呼叫呼救电话
            serviceTypes.put("cn.yunzhisheng.hotline", YP_CALL);
            // This setting key maps to the null-intent, null-result type rather than to
            // SETTING_EXT like the other setting keys.
            serviceTypes.put("cn.yunzhisheng.setting.map", SETTING_MAP);
            // 菜谱类
            serviceTypes.put("cn.yunzhisheng.cookbook", COOK_BOOK);
            // 指令纠错
            serviceTypes.put("cn.yunzhisheng.error", ERROR_REPORT);
            // The map is returned unwrapped, so the caller may add or replace entries, for example
            // to register extra services.
            return serviceTypes;
        }
    }
}
