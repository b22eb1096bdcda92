/*
 * Checks how NLU JSON is typed: NluProcessor must parse each known service into its intent and
 * result classes. It must leave chat and unknown services as raw maps, and apply ANSWER,
 * missing-service and registered-mapper rules. The Gson, fastjson and pattern classifiers, single
 * and mixture, must give the same answers on the same table. The nlu and mixture helpers build
 * every input, so each case differs only in service, code or nesting.
 */
package melravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import melravik.classify.FastjsonClassifierFactory;
import melravik.classify.GsonClassifierFactory;
import melravik.classify.MixtureFastJsonClassiferFactory;
import melravik.classify.MixtureGsonClassifierFactory;
import melravik.classify.MixturePatternClassifierFactory;
import melravik.classify.PatternClassifierFactory;
import melravik.scheme.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NluTypeMapperTest {

    /**
     * One row per service: the service name, the expected intent class and the expected result
     * class. Several services share classes; for example, all three setting services map to
     * SettingExtIntent with NullResult.
     */
    private static final Object[][] SERVICES = {
            {"cn.yunzhisheng.music", MusicIntent.class, MusicResult.class},
            {"cn.yunzhisheng.audio", AudioIntent.class, AudioResult.class},
            {"cn.yunzhisheng.setting", SettingExtIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.setting.common", SettingExtIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.setting.mp", SettingExtIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.alarm", AlarmIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.reminder", ReminderIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.stock", StockIntent.class, StockResult.class},
            {"cn.yunzhisheng.weather", WeatherIntent.class, WeatherResult.class},
            {"cn.yunzhisheng.appmgr", APPIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.call", CallIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.contact", ContactIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.sms", SMSIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.flight", FlightIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.localsearch", LocalSearchIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.map", MapIntent.class, PoiResult.class},
            {"cn.yunzhisheng.traffic", TrafficIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.connect", Intent.NullIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.broadcast", BroadcastIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.traffic.control", TrafficControlIntent.class, TrafficControlResult.class},
            {"cn.yunzhisheng.wakeupword", Intent.NullIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.hotline", YPCallIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.setting.map", Intent.NullIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.cookbook", CookBookIntent.class, Result.NullResult.class},
            {"cn.yunzhisheng.error", Intent.NullIntent.class, Result.NullResult.class},
    };

    /**
     * A null service or code leaves out its key entirely, so absent keys can be tested. The
     * semantic, data and general parts are the same music-shaped payload for every service. For
     * example, nlu("cn.yunzhisheng.stock", "X") gives
     * {"rc":0,"text":"t","service":"cn.yunzhisheng.stock","code":"X",...}.
     */
    private static String nlu(String service, String code) {
        return "{\"rc\":0,\"text\":\"t\"" + (service == null ? "" : ",\"service\":\"" + service + "\"")
                + (code == null ? "" : ",\"code\":\"" + code + "\"")
                + ",\"semantic\":{\"intent\":{\"artist\":\"徐良\",\"keyword\":\"徐良\"}}"
                + ",\"data\":{\"result\":{\"musicinfo\":[{\"title\":\"林中夫人\",\"artist\":\"徐良\"}]}}"
                + ",\"general\":{\"type\":\"T\",\"text\":\"好的\",\"style\":\"weather\"}}";
    }

    /**
     * Wraps the given net_nlu text with an empty local_asr and one online net_asr entry, whose
     * sessionID "s1" is checked later.
     */
    private static String mixture(String netNlu) {
        return "{\"local_asr\":[],\"net_asr\":[{\"recognition_result\":\"t\",\"engine_mode\":\"online\","
                + "\"last_result\":true,\"sessionID\":\"s1\"}],\"net_nlu\":" + netNlu + "}";
    }

    @Test
    public void eachServiceParsesIntoItsIntentAndResultClasses() {
        NluProcessor processor = new NluProcessor.Builder().build();
        for (Object[] row : SERVICES) {
            NLU<Object, Object> nlu = processor.from(nlu((String) row[0], "SEARCH"));
            // The service name is the assertion message, so a failure names its row.
            assertEquals((String) row[0], row[1], nlu.getSemantic().getIntent().getClass());
            assertEquals((String) row[0], row[2], nlu.getData().getResult().getClass());
        }
        // every service of the table is covered, plus chat and ANSWER below
        assertEquals(SERVICES.length + 2, new NluTypeMapper.Default().get().size());

        NLU<MusicIntent, MusicResult> music = processor.from(nlu("cn.yunzhisheng.music", "SEARCH_ARTIST"));
        assertEquals("徐良", music.getSemantic().getIntent().getArtist());
        assertEquals("徐良", music.getSemantic().getIntent().getKeyword());
        assertEquals("林中夫人", music.getData().getResult().getMusicinfo().get(0).getTitle());
        // general is parsed as it is, whatever the service; here the style is "weather" under the
        // music service.
        assertEquals("weather", music.getGeneral().getStyle());
    }

    @Test
    public void answerCodeChatUnknownAndMissingServices() {
        NluProcessor processor = new NluProcessor.Builder().build();
        // ANSWER wins over the service
        NLU<Object, Object> answer = processor.from(nlu("cn.yunzhisheng.music", "ANSWER"));
        // An ANSWER code gives NullIntent even though the service is music.
        assertEquals(Intent.NullIntent.class, answer.getSemantic().getIntent().getClass());
        // chat, an unknown service: raw NLU, intent and result untyped
        for (String service : Arrays.asList("cn.yunzhisheng.chat", "cn.yunzhisheng.nosuch")) {
            NLU<Object, Object> raw = processor.from(nlu(service, "SEARCH"));
            // Chat and unknown services are left untyped, yet service and general are still
            // filled.
            assertTrue(raw.getSemantic().getIntent() instanceof Map);
            assertEquals(service, raw.getService());
            assertEquals("好的", raw.getGeneral().getText());
        }
        // no service: the default
        assertEquals(Result.NullResult.class, processor.<Object, Object>from(nlu(null, null)).getData().getResult().getClass());
        // a registered service overrides the table
        NLU<Object, Object> registered = new NluProcessor.Builder()
                .registerTypeMapper("cn.yunzhisheng.nosuch", NluTypeMapper.MUSIC).build()
                .from(nlu("cn.yunzhisheng.nosuch", null));
        // The registered MUSIC mapper types a service the table does not know, with no code
        // present.
        assertEquals(MusicResult.class, registered.getData().getResult().getClass());
    }

    @Test
    public void classifiersAgreeOnTheRules() {
        // Every classifier factory gets the same default table, so their answers can be compared
        // directly.
        Map<String, Type> table = new NluTypeMapper.Default().get();
        List<Classifier.Factory> factories = Arrays.asList(GsonClassifierFactory.create(),
                FastjsonClassifierFactory.create(), PatternClassifierFactory.create());
        for (Classifier.Factory factory : factories) {
            Classifier classifier = factory.get(table);
            String name = factory.getClass().getSimpleName();
            assertEquals(name, NluTypeMapper.STOCK, classifier.classify(nlu("cn.yunzhisheng.stock", "X")));
            // The ANSWER code beats the chat service.
            assertEquals(name, NluTypeMapper.ANSWER, classifier.classify(nlu("cn.yunzhisheng.chat", "ANSWER")));
            // A classifier returns null for an unknown service, while the processor above falls
            // back to a raw map.
            assertNull(name, classifier.classify(nlu("cn.yunzhisheng.nosuch", "X")));
            // Only requires that a missing service and the error service be classified alike,
            // whatever type that is.
            assertEquals(name, classifier.classify(nlu(null, "X")), classifier.classify(nlu("cn.yunzhisheng.error", "X")));
        }
    }

    @Test
    public void mixturesAreTypedByTheirFirstNluEntry() {
        Map<String, Type> table = new NluTypeMapper.Default().get();
        // Two entries, music first and then stock; only the first entry decides the type.
        String music = mixture("[" + nlu("cn.yunzhisheng.music", "SEARCH") + "," + nlu("cn.yunzhisheng.stock", "X") + "]");
        // a local result whose text holds an escaped service must not decide the type
        String local = "{\"local_asr\":[{\"recognition_result\":\"{\\\"service\\\":\\\"cn.yunzhisheng.music\\\"}\","
                + "\"engine_mode\":\"local\"}],\"net_nlu\":[" + nlu("cn.yunzhisheng.weather", "X") + "]}";
        List<Classifier.Factory> factories = Arrays.asList(MixtureGsonClassifierFactory.create(),
                MixtureFastJsonClassiferFactory.create(), MixturePatternClassifierFactory.create());
        // The reference default is whatever the Gson mixture classifier returns for empty input.
        // Every factory must return it for an empty net_nlu and for a missing net_nlu.
        Type defaultType = factories.get(0).get(table).classify("");
        for (Classifier.Factory factory : factories) {
            Classifier classifier = factory.get(table);
            String name = factory.getClass().getSimpleName();
            assertEquals(name, NluTypeMapper.MUSIC, classifier.classify(music));
            assertEquals(name, NluTypeMapper.WEATHER, classifier.classify(local));
            assertEquals(name, defaultType, classifier.classify(mixture("[]")));
            assertEquals(name, defaultType, classifier.classify("{\"net_asr\":[]}"));
        }

        Mixture<MusicIntent, MusicResult> parsed = new MixtureProcessor.Builder().build().from(music);
        assertEquals("s1", parsed.getNetASRList().get(0).getSessionID());
        assertEquals("徐良", parsed.getNluList().get(0).getData().getResult().getMusicinfo().get(0).getArtist());
        // later entries get the first entry's type arguments
        assertEquals(MusicResult.class, ((Object) parsed.getNluList().get(1).getData().getResult()).getClass());
        Mixture<Object, Object> chat = new MixtureProcessor.Builder().build().from(mixture("[" + nlu("cn.yunzhisheng.chat", "X") + "]"));
        // A chat entry keeps its result as a raw map.
        assertTrue(chat.getNluList().get(0).getData().getResult() instanceof Map);
        assertEquals("local", new MixtureProcessor.Builder().build().from(local).getLocalASRList().get(0).getEngineMode());
        // Empty input parses to null rather than throwing.
        assertNull(new MixtureProcessor.Builder().build().from(""));
    }
}
