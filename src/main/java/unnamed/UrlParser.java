package unnamed;

public final class UrlParser {
    public String host;
    public String path;
    public int port;
    

    public UrlParser(String url) {
        int i,j; 
        url=url.trim();
        if(url.startsWith("http://")){
            url=url.substring(7);
        }
        i = url.indexOf(':');
        j = url.indexOf('/');
        // A colon after the first slash belongs to the path, not a port: "h/a:b" gives host "h",
        // port 80 and path "/a:b".
        if (i == -1 || j != -1 && i > j) {
            port = 80;
            if(j == -1){
                path="/";
                host=url;
            }else{
                path=url.substring(j);
                host=url.substring(0,j);
            }
        } else{
            host=url.substring(0,i);
            i++;
            if(j == -1){
                port = Integer.parseInt(url.substring(i));
                path="/";
            }else{
                // For example, "h:8000/s" gives host "h", port 8000 and path "/s".
                port = Integer.parseInt(url.substring(i,j));
                path=url.substring(j);
            }
        }
    }
}
