/*
 * Shows war statistics in five tabs, drawn from static fields that onData fills from server
 * replies. initCanvas asks the server for stats and season data, and for raid data on the raid
 * tab, every time the canvas is built. renderCanvas only draws whatever the latest reply stored.
 * Each reply is a set of pipe-separated lines whose second field names the record kind. Most
 * branches collect into fresh lists and swap them in after the loop. Changing tab clears the
 * widgets and runs init again, which resends the requests and rebuilds that tab's buttons.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** Полноэкранная военная статистика: страны, игроки, личные показатели, сезон и рейды. */
final class WarScreen extends FittedScreen {
    /**
     * Static so the data outlives the screen and the static onData can write it. Each array is a
     * whole split line: index 0 is the reply prefix, 1 the record kind, 2 onward the values.
     */
    static List<String[]> countries = new ArrayList<>();
    static List<String[]> players = new ArrayList<>();
    static List<String[]> ranking = new ArrayList<>(), history = new ArrayList<>();
    /**
     * Both stay null until a reply carries M or K lines. rank is assigned inside the parse loop,
     * so a stats reply without a K line keeps the previous rank.
     */
    static String[] me, rank;
    static boolean raidOn;
    static int raidHold, raidRadius;
    static List<String[]> raidList = new ArrayList<>();
    static String bestGunner = "", title = "";
    static boolean active;
    static String seasonName = "";
    /**
     * left is the seconds remaining when the reply arrived and leftAt the client clock in
     * milliseconds at that moment, so the countdown can advance between replies.
     */
    static long left, reward, leftAt;
    private int tab, scroll;
    private final Screen parent;

    /**
     * parent is restored when Escape closes this screen.
     */
    WarScreen(Screen parent) { super(Component.literal("Война: статистика")); this.parent = parent; }
    static void open() { Minecraft.getInstance().setScreen(new WarScreen(Minecraft.getInstance().screen)); }
    @Override protected int minimumWidth() { return 420; }
    @Override protected int minimumHeight() { return 300; }
    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) { }

    @Override protected void initCanvas() {
        // These requests go out on every init, including resizes and tab switches, so switching
        // tabs refreshes the data.
        TMap.send("stats",""); TMap.send("season","");
        if (tab == 4) TMap.send("raid","");
        String[] names = {"Рейтинг стран","Игроки","Моя статистика","Сезон","Рейды"}; int x = width/2-190;
        // index is a per-iteration copy because the lambda cannot capture the loop variable. These
        // five tab buttons are the first widgets added, which renderCanvas relies on when it
        // resyncs their selected flags.
        for (int i=0;i<5;i++){ int index=i; addRenderableWidget(new FlatButton(x,26,74,16,Component.literal(names[i]),0xEF5350,b->{ tab=index; scroll=0; rebuild(); })).selected=tab==i; x+=76; }
        LocalPlayer player = Minecraft.getInstance().player;
        if (tab == 4) addRenderableWidget(new FlatButton(width/2-110,height-26,220,16,Component.literal("Начать рейд (стоя у вражеской базы)"),0xFFB300,b->TMap.send("raid","start")));
        // Only players with permission level 2 get the season controls. The payload is
        // "start|days|name".
        if (tab == 3 && player != null && player.hasPermissions(2)) {
            int y = height - 26;
            addRenderableWidget(new FlatButton(width/2-150,y,90,16,Component.literal("Начать 7 дн."),0x66BB6A,b->TMap.send("season","start|7|Сезон")));
            addRenderableWidget(new FlatButton(width/2-55,y,90,16,Component.literal("Начать 30 дн."),0x66BB6A,b->TMap.send("season","start|30|Сезон")));
            addRenderableWidget(new FlatButton(width/2+40,y,110,16,Component.literal("Завершить сезон"),0xEF5350,b->TMap.send("season","end")));
        }
    }

    /**
     * Derives the scroll range from the row count at 16 px per row minus the visible height,
     * height-100. Example: 30 countries on a 300 px screen gives 480 - 200 = 280. The extra rows
     * cover headers and footers: the "my stats" tab has 9 stat rows plus the rank row, and the
     * season tab shows at most 4 history entries.
     */
    private int maximumScroll() {
        int rows = switch (tab) {
            case 0 -> countries.size();
            case 1 -> players.size() + 2;
            case 2 -> 11;
            case 4 -> raidList.size() + 4;
            default -> ranking.size() + Math.min(4, history.size()) + 6;
        };
        return Math.max(0, rows * 16 - (height - 100));
    }
    /**
     * Each wheel notch moves exactly 16 px whatever its magnitude, and positive vertical scrolls
     * toward the top. The return value is true only when there is something to scroll.
     */
    @Override protected boolean scrollCanvas(double x,double y,double horizontal,double vertical) {
        int max = maximumScroll(); scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(vertical) * 16)); return max > 0;
    }
    private void rebuild() { clearWidgets(); init(); }
    /**
     * 256 is the GLFW Escape key code.
     */
    @Override public boolean keyPressed(int code,int scan,int mods) { if(code==256){ Minecraft.getInstance().setScreen(parent); return true; } return super.keyPressed(code,scan,mods); }

    static void onData(String data) {
        if (data.startsWith("ST|")) {
            List<String[]> c=new ArrayList<>(),p=new ArrayList<>(); String[] m=null; String gunner="";
            // The arrow cases do not fall through. Lines with fewer than 3 fields are skipped. A G
            // line becomes "name (percent%)".
            for(String line:data.split("\n")){ String[] f=line.split("\\|",-1); if(f.length<3)continue; switch(f[1]){case"C"->c.add(f);case"P"->p.add(f);case"M"->m=f;case"K"->rank=f;case"G"->gunner=f[2]+" ("+f[3]+"%)";} }
            countries=c; players=p; me=m; bestGunner=gunner;
        } else if (data.startsWith("RS|")) {
            List<String[]> list = new ArrayList<>();
            for (String line : data.split("\n")) {
                String[] f = line.split("\\|", -1);
                if (f.length < 3) continue;
                try {
                    // If a number fails to parse, the rest of that line is skipped, and raidOn
                    // keeps the value already set from it.
                    if (f[1].equals("hdr")) { raidOn = f[2].equals("1"); raidHold = Integer.parseInt(f[3]); raidRadius = Integer.parseInt(f[4]); }
                    else if (f[1].equals("R")) list.add(f);
                } catch (RuntimeException ignored) { }
            }
            // The raid list is swapped only after the whole reply is parsed, so rendering never
            // sees a half-filled list.
            raidList = list;
        } else if (data.startsWith("SE|")) {
            List<String[]> r=new ArrayList<>(),h=new ArrayList<>(); String t="";
            // An A line carries the active flag, season name, seconds left and reward. leftAt is
            // stamped here so elapsed time counts from arrival.
            for(String line:data.split("\n")){ String[] f=line.split("\\|",-1); if(f.length<3)continue; try{ switch(f[1]){case"A"->{active=f[2].equals("1");seasonName=f[3];left=Long.parseLong(f[4]);leftAt=System.currentTimeMillis();reward=Long.parseLong(f[5]);}case"R"->r.add(f);case"H"->h.add(f);case"T"->t=f[2];}}catch(RuntimeException ignored){} }
            ranking=r; history=h; title=t;
        }
    }
    /**
     * Missing trailing fields read as "0", so shorter lines render zeros instead of failing.
     */
    private static String get(String[] s,int i){ return i<s.length?s[i]:"0"; }
    /**
     * Rounds hits over total to a percent, for example 7 of 20 gives 35%. Shows a dash when total
     * is zero or either value is not a number.
     */
    private static String pct(String h,String t){ try{int total=Integer.parseInt(t); return total==0?"—":Math.round(100.0*Integer.parseInt(h)/total)+"%";}catch(RuntimeException e){return "—";} }
    /**
     * Splits seconds into days, hours and minutes, for example 90061 becomes "1 д 1 ч 1 мин".
     */
    private static String time(long s){ return s/86400+" д "+s/3600%24+" ч "+s/60%60+" мин"; }
    /**
     * Tints the row with the accent at 0x30 alpha and right-aligns the value, capped at two thirds
     * of the width. The label gets the rest, but never less than 20 px.
     */
    private void row(GuiGraphics g,int x,int y,int w,String label,String value,int color){ g.fill(x,y,x+w,y+14,0x30000000|(color&0xFFFFFF)); g.drawString(font,UiKit.fit(font,label,Math.max(20,w-Math.min(w*2/3,font.width(value))-12)),x+4,y+3,Pal.text(),false); String shownValue=UiKit.fit(font,value,w*2/3); g.drawString(font,shownValue,x+w-4-font.width(shownValue),y+3,Pal.hint(),false); }

    @Override public void renderCanvas(GuiGraphics g,int mouseX,int mouseY,float delta) {
        // Clamped on every frame because a resize or new data can shrink the range below the
        // current offset.
        scroll=Math.max(0,Math.min(scroll,maximumScroll())); g.fill(0,0,width,height,Pal.screenBg());
        // Only the first five FlatButtons are the tabs, so the counter stops there and leaves the
        // action buttons alone.
        int i=0; for(var child:children()) if(child instanceof FlatButton b&&i<5){ b.selected=i==tab; i++; }
        int contentWidth=Math.min(380,width-20), x=(width-contentWidth)/2, base=50; g.drawCenteredString(font,"Боевая статистика"+(active?" · сезон «"+seasonName+"»":""),width/2,10,Pal.text());
        // Clips the scrolling content between y 48 and height-38. Rows start at 50 and move up by
        // scroll.
        UiViewport.scissor(g, x, 48, x+contentWidth, height-38); int y=base-scroll;
        switch(tab){
            // Points arrive in tenths, for example 125 shows as 12.5. n++ numbers the rows from 1.
            case 0-> { if(countries.isEmpty()) g.drawCenteredString(font,"Пока нет данных",width/2,y+10,Pal.hint()); int n=1; for(String[] s:countries){ row(g,x,y,contentWidth,n+++". "+s[2],"очки "+Long.parseLong(get(s,8))/10.0+" · города "+get(s,4)+" · убийства "+get(s,3)+" · осады "+get(s,5),0xEF5350); y+=16; } }
            case 1-> { if(players.isEmpty()) g.drawCenteredString(font,"Пока нет данных",width/2,y+10,Pal.hint()); int n=1; for(String[] s:players){ row(g,x,y,contentWidth,n+++". "+s[2],"уб "+get(s,3)+" · см "+get(s,4)+" · точность "+pct(get(s,6),get(s,5)),0x42A5F5); y+=16; } if(!bestGunner.isEmpty()) g.drawString(font,"Лучший наводчик: "+bestGunner,x,y+6,0xFFD54F,false); }
            // The rank row needs at least 7 fields. If parsing fails, experience stays 0 and
            // nextLevel -1, and any nextLevel of 0 or less is shown as the maximum. Accuracy
            // divides hits, index 6, by shots, index 5.
            case 2-> { if(rank!=null&&rank.length>=7){ long experience=0,nextLevel=-1; try{experience=Long.parseLong(rank[3]);nextLevel=Long.parseLong(rank[4]);}catch(RuntimeException ignored){} row(g,x,y,contentWidth,"Звание: "+rank[2]+(rank[5].isEmpty()?"":" · медаль: "+rank[5]),"опыт "+experience+(nextLevel>0?" / "+nextLevel:" (макс.)")+" · скидка снабжения "+rank[6]+"%",0xFFD54F); y+=18; } if(me==null){ g.drawCenteredString(font,"Пока нет данных",width/2,y+10,Pal.hint()); break; } String[][] labels={{"Убийств врагов",get(me,3)},{"Смертей",get(me,4)},{"Выстрелов артиллерии",get(me,5)},{"Точность (в пределах 20 м)",pct(get(me,6),get(me,5))},{"Урон артиллерии",get(me,7)},{"Крылатых ракет запущено / попало",get(me,8)+" / "+get(me,9)},{"Дронов потеряно",get(me,10)},{"Осад отбито",get(me,11)},{"Самое дальнее попадание, м",get(me,12)}}; for(String[] s:labels){ row(g,x,y,contentWidth,s[0],s[1],0x66BB6A); y+=16; } }
            // The footer sits at a fixed height-44 and does not scroll.
            case 4-> { g.drawString(font,raidOn?"Рейды включены: удерживайте базу врага "+raidHold+" с, радиус "+raidRadius+" блоков":"Рейды отключены администратором",x,y,raidOn?0xFFD54F:Pal.hint(),false); y+=16; if(raidList.isEmpty()) g.drawString(font,"Сейчас рейдов нет. Объявите войну и подойдите к базе (точке) вражеской страны.",x,y,Pal.hint(),false); for(String[] r:raidList){ row(g,x,y,contentWidth,r[2]+" → база «"+r[3]+"»",r[4]+"% · осталось "+r[5]+" с",0xFFB300); y+=16; } g.drawString(font,"Защитники в зоне ставят таймер на паузу. Успех: награда из казны и временный захват клеток базы.",x,height-44,Pal.hint(),false); }
            // Subtracts the whole seconds elapsed since arrival, floored at zero. Example: left
            // 3600 and 90 s later shows 3510 s.
            default-> { if(active){ long shown=Math.max(0,left-(System.currentTimeMillis()-leftAt)/1000); g.drawString(font,"Идёт «"+seasonName+"», осталось "+time(shown)+(reward>0?" · награда победителю: "+reward:""),x,y,0xFFD54F,false); } else g.drawString(font,"Сезон не идёт",x,y,Pal.hint(),false); y+=14;
                // Only the last four history entries are drawn, which matches the cap in
                // maximumScroll.
                for(String[] s:ranking){ row(g,x,y,contentWidth,s[2]+". "+s[3],Long.parseLong(s[4])/10.0+" очк.",0xFFD54F); y+=16; } if(!history.isEmpty()){ y+=6; g.drawString(font,"Прошлые сезоны",x,y,Pal.hint(),false); y+=12; for(int h=Math.max(0,history.size()-4);h<history.size();h++){ String[] s=history.get(h); row(g,x,y,contentWidth,s[2],"победитель: "+s[3],0xAB47BC); y+=16; } } if(!title.isEmpty()) g.drawString(font,"Титул вашей страны: "+title,x,height-44,0x66BB6A,false);
                g.drawString(font,"Очки: город +10, осада +3, убийство +1, попадание +0.5",x,height-56,Pal.hint(),false); }
}
        // The scissor is disabled before super so the buttons are not clipped.
        g.disableScissor(); super.renderCanvas(g,mouseX,mouseY,delta); }
}
