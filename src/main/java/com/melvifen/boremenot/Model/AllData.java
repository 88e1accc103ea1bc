/*
 * Gson fills these from the getall reply by field name, with each results entry becoming a Game.
 * The field names, packagename in lower case among them, must therefore match the JSON keys. A key
 * that is absent from the reply leaves its field null.
 */
package com.melvifen.boremenot.Model;

import java.util.List;

/**
 * The server's list of a vendor's games: {"results":[{name, link, thumb, type, packagename}, ...]}.
 */
public class AllData {
    private List<Game> results;

    public List<Game> getResults() {
        return results;
    }

    public static class Game {
        private String name;
        private String link;
        private String thumb;
        private String type;
        private String packagename;

        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }

        public String getThumb() {
            return thumb;
        }

        public String getType() {
            return type;
        }

        public String getPackageName() {
            return packagename;
        }
    }
}
