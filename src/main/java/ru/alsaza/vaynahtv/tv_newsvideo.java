package ru.alsaza.vaynahtv;

/**
 * Video news page in a WebView, in every other way the same screen as tv_programm.
 */
public class tv_newsvideo extends tv_programm {

    @Override
    String pageUrl() {
        return "https://tv-channel.example/api/Android/tvNewsVideo/index.php";
    }
}
