/*
 * Shows a chest container inside the workspace frame, scaled through a UiViewport so that layout
 * works in virtual coordinates. init centres the container below the top bar and wires tab clicks
 * to close this screen and open the hub at that category. Mouse events are converted to virtual
 * coordinates before they reach the frame or the container code.
 */
package com.example.serveconomyvisual;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

final class WorkspaceInventoryScreen extends ContainerScreen {
    private UiViewport viewport; private WorkspaceChrome chrome; private final String help;
    WorkspaceInventoryScreen(ChestMenu menu, Inventory inventory, Component title, String help){super(menu,inventory,title);this.help=help;}
    /**
     * The physical size comes from the previous viewport when one exists, because width and height
     * already hold virtual values after the first init; resize and repositionElements clear the
     * viewport so a fresh size is read.
     */
    @Override protected void init(){int physicalWidth=viewport==null?width:viewport.physicalWidth;int physicalHeight=viewport==null?height:viewport.physicalHeight;viewport=new UiViewport(physicalWidth,physicalHeight,196,WorkspaceChrome.TOP+214);width=viewport.width;height=viewport.height;super.init();leftPos=(width-imageWidth)/2;topPos=WorkspaceChrome.BAR+(height-WorkspaceChrome.BAR-imageHeight)/2;chrome=new WorkspaceChrome(category->{onClose();Minecraft.getInstance().setScreen(HubScreen.category(category));});}
    @Override protected void repositionElements(){viewport=null;super.repositionElements();}
    @Override public void resize(Minecraft minecraft,int w,int h){viewport=null;super.resize(minecraft,w,h);}    public void renderBackground(GuiGraphics gg,int mx,int my,float t){renderBg(gg,t,mx,my);}
    /**
     * The dim fill covers the whole physical screen before the viewport transform, and begin and
     * end are paired through finally. Help text fills the gap left of the container only when that
     * gap is at least 90 wide, wrapped to at most 160.
     */
    @Override public void render(GuiGraphics gg,int mx,int my,float partialTick){gg.fill(0,0,viewport.physicalWidth,viewport.physicalHeight,Pal.dim());viewport.begin(gg);try{int vx=(int)viewport.x(mx),vy=(int)viewport.y(my);chrome.render(gg,font,width,height,4,getTitle().getString(),0x42A5F5,vx,vy);int space=leftPos-16;if(space>=90){int y=topPos+4;for(FormattedCharSequence line:font.split(Component.literal(help),Math.min(160,space))){gg.drawString(font,line,8,y,Pal.sub(),false);y+=11;}}super.render(gg,vx,vy,partialTick);renderTooltip(gg,vx,vy);}finally{viewport.end(gg);}}
    /**
     * Clicks outside the container image are consumed and never reach the container handling.
     */
    @Override public boolean mouseClicked(double mx,double my,int key){double vx=viewport.x(mx),vy=viewport.y(my);if(chrome.click(vx,vy,key))return true;return !insideEditor(vx,vy)||super.mouseClicked(vx,vy,key);}
    protected boolean hasClickedOutside(double mx,double my,int left,int top,int key){return false;}
    private boolean insideEditor(double mx,double my){return UiKit.inside(mx,my,leftPos,topPos,imageWidth,imageHeight);}
    @Override public boolean mouseReleased(double mx,double my,int key){return super.mouseReleased(viewport.x(mx),viewport.y(my),key);}
    /**
     * Drag deltas are divided by the scale so they match virtual coordinates.
     */
    @Override public boolean mouseDragged(double mx,double my,int key,double dx,double dy){return super.mouseDragged(viewport.x(mx),viewport.y(my),key,dx/viewport.scale,dy/viewport.scale);}    @Override public boolean mouseScrolled(double mx,double my,double dx,double dy){return super.mouseScrolled(viewport.x(mx),viewport.y(my),dx,dy);}
    @Override public void mouseMoved(double mx,double my){super.mouseMoved(viewport.x(mx),viewport.y(my));}
}
