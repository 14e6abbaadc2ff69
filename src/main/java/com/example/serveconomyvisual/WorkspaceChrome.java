/*
 * Draws the shared workspace frame: a gradient background, a top bar with a title and one tab per
 * category, and either two side panels or a right-aligned section label. Tab hit boxes are rebuilt
 * on every render and read back by click, so before the first render only the title area responds.
 * Chosen category indices go to the navigate callback.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;

final class WorkspaceChrome {
    /**
     * Layout margins in virtual pixels; extraWidth is 180+154+3*10=364 and extraHeight is
     * 42+26+10=78.
     */
    static final int LEFT = 180, RIGHT = 154, TOP = 42, BOTTOM = 26, GAP = 10, BAR = 34;
    static final String []CATEGORIES = {"ГЛАВНАЯ","ГОСУДАРСТВО","ЭКОНОМИКА","ВОЙНА","СИСТЕМА"};
    /**
     * Each entry holds a tab's {x, y, width, height}, indexed like CATEGORIES.
     */
    private final List<int[]> tabs = new ArrayList<>();
    private final IntConsumer navigate;
    WorkspaceChrome(IntConsumer navigate){ this.navigate = navigate; }
    static int contentX(){ return LEFT + GAP; }
    static int extraWidth(){ return LEFT + RIGHT + GAP*3; }
    static int extraHeight(){ return TOP + BOTTOM + GAP; }
    void render(GuiGraphics gg, Font font, int w, int h, int active, String section, int accent, int mx, int my){
        render(gg,font,w,h,active,section,accent,mx,my,false);
    }
    void render(GuiGraphics gg, Font font, int w, int h, int active, String section, int accent, int mx, int my, boolean lateralsAvailable){
        gg.fillGradient(0,0,w,h,Pal.screenBg(),Pal.flat());
        gg.fill(0,0,w,31,Pal.flatAlt());
        gg.fill(0,31,w,32,Pal.line());
        gg.drawString(font,"TRI-NATION",12,12,Pal.accentText(accent),false);
        tabs.clear();
        // Each tab is its label width plus 20, with 4 between tabs, so a 60-wide label spans x 104
        // to 184 and the next tab starts at 188.
        int x=104;
        for(int i=0;i<CATEGORIES.length;i++){
            int width=font.width(CATEGORIES[i])+20;
            tabs.add(new int[]{x,3,width,27});
            boolean hot=UiKit.inside(mx,my,x,3,width,27);
            gg.drawString(font,CATEGORIES[i],x+10,12,i==active?Pal.title():hot?Pal.text():Pal.sub(),false);
            if(i==active)gg.fill(x+5,29,x+width-5,31,Pal.neon(accent,255));
            x+=width+4;
        }
        // Without side panels, the section label goes at the right of the top bar only if it
        // clears the last tab by 16 plus an 8 margin; otherwise it is skipped.
        if(lateralsAvailable){ int sh=h-TOP-BOTTOM;
            UiKit.panel(gg,10,TOP,LEFT-GAP,sh,accent,1f); UiKit.panel(gg,w-RIGHT-10,TOP,RIGHT,sh,accent,1f);
            gg.drawString(font,UiKit.fit(font,section,LEFT-GAP*3),20,54,Pal.accentText(accent),false);
            gg.fill(20,69,170,70,Pal.line());
        } else if(section!=null&&!section.isEmpty()){ int textW=font.width(section); if(x+16+textW<w-8)gg.drawString(font,section,w-10-textW,12,Pal.hint(),false); }
    }
    static void profile(GuiGraphics gg, Font font, int x, int y, int width, int accent){
        // Rows start 24 below the heading and each value call moves y down by 30; with no server
        // profile only a placeholder line is drawn.
        gg.drawString(font,"ПРОФИЛЬ",x,y,Pal.accentText(accent),false); y+=24; Net.Profile p=ClientData.profile;
        if(p==null){ gg.drawString(font,"Нет данных сервера",x,y,Pal.hint(),false); return; }
        LocalPlayer me=Minecraft.getInstance().player; y=value(gg,font,x,y,width,"Игрок",me==null?"—":me.getName().getString(),Pal.text());
        y=value(gg,font,x,y,width,"Страна",p.country().isEmpty()?"Без страны":p.country(),Pal.text());
        y=value(gg,font,x,y,width,"Должность",p.role().isEmpty()?"Без должности":p.role(),Pal.sub());
        y=value(gg,font,x,y,width,"Баланс",Fx.money(p.balance()),Pal.accentText(0xFFD54F));
        // The treasury row is shown only when the player has a country, so the notifications row
        // moves up by 30 otherwise.
        if(!p.country().isEmpty())y=value(gg,font,x,y,width,"Казна",Fx.money(p.treasury()),Pal.text());
        value(gg,font,x,y,width,"Уведомления",Integer.toString(Notifs.unread()),Pal.sub());
    }
    private static int value(GuiGraphics gg,Font font,int x,int y,int width,String label,String value,int color){
        gg.drawString(font,label,x,y,Pal.hint(),false); gg.drawString(font,UiKit.fit(font,value,width),x,y+11,color,false); return y+30;
    }
    boolean click(double mx,double my,int button){
        // Only the left button is handled, and the title area from x 8 to 96 always navigates to
        // index 0.
        if(button!=0)return false; if(UiKit.inside(mx,my,8,3,88,27)){navigate.accept(0);return true;}
        for(int i=0;i<tabs.size();i++){int[]b=tabs.get(i); if(UiKit.inside(mx,my,b[0],b[1],b[2],b[3])){navigate.accept(i);return true;}}
        return false;
    }
}
