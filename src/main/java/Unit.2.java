final class Unit implements Updatable, Screen, LookupTables {
    static Unit[] spawnedUnits;
    static int actorCount;
    static Unit[] enemyUnits;
    static int spawnedCount;
    static Unit[] effectUnits;
    static int effectCount;
    static Unit[] overlayUnits;
    static int overlayCount;
    static Unit player;
    static Unit lastUnit;
    public static boolean sceneFrozen;
    public static boolean arrowsHidden;
    public static boolean limitArrows;
    public static boolean bossMode;
    public static boolean hudHidden;
    public static boolean cameraLocked;
    public static boolean inputBlocked;
    public static boolean autoScroll;
    public static boolean skipIntro;
    public static boolean slowMotion;
    public static boolean screenShake;
    public static boolean endingReached;
    public static int[] costTable = new int[4];
    int delay;
    int level;
    int maxHp;
    public boolean marked = false;
    int token = -86065491;
    private static int flashTimer;
    public int anchor = -9999;
    int kind;
    int posX;
    int posY;
    int timer;
    int baseY;
    int baseX;
    int flags;
    int attrFlags;
    int[] stats;
    int[] params = null;
    Unit[] children = null;
    int[] bounds;
    int flags2;
    int state;
    Animation sprite;
    static int[] scratchBounds = new int[4];
    static int pendingCount;
    static int handledCount;
    public static boolean clipSaved = false;
    static Unit heldUnit;
    static boolean zoomEnabled;
    static boolean renderPending;
    static boolean wrapEnabled;
    static int bonusValue;
    public static boolean flagged;
    public static Unit spawnAnchor;
    public boolean childrenReady = false;
    private int[] path;
    boolean isRouting = false;
    public static boolean minigameFailed;
    public static boolean armed;
    public static Unit dragTarget;
    private boolean wasRouting = false;
    private static boolean isActive;

    public final void tick(){

        if ((this.flags & 1024) != 0) {
            if(!ActorLogic.isPickupKind(this)){
                if(anchor==-9999){
                    anchor = this.posX<<1;
                }
                int dist = (GameScreen.offsetX - anchor)/2;
                this.posX = anchor + dist;  // Simulate Parallax Effect
            }
        }
        if (sprite != null) {
            sprite.orientation = (flags & 7);
        }

        switch (kind) {
            case -14: {
                for(int p=1;p<this.path.length/2;p++){
                    if(this.path[(p-1)<<1] >= 0 && this.path[(p-1)<<1] <= Screen.screenWidth
                            && this.path[((p-1)<<1)+1] >=0 && this.path[((p-1)<<1)+1] <= Screen.screenHeight){
                        Trig.graphics.setColor(this.params[4]);
                        Trig.drawLine(Trig.graphics, this.path[(p-1)<<1], this.path[((p-1)<<1)+1],
                                this.path[p<<1], this.path[(p<<1)+1], true);
                        if(p>1){
                            Trig.drawLine(Trig.graphics, this.path[(p-2)<<1], this.path[((p-2)<<1)+1],
                                    this.path[p<<1], this.path[(p<<1)+1], true);
                        }
                        if(this.params[5]==8){
                            ActorLogic.showEffect(( this.path[(p-1)<<1]+this.path[p<<1])/2-5,
                                    (this.path[((p-1)<<1)+1] + this.path[(p<<1)+1])/2,285211243);
                        }else if(this.params[5]==4){
                            ActorLogic.showEffect(( this.path[(p-1)<<1]+this.path[p<<1])/2-5,
                                    (this.path[((p-1)<<1)+1] + this.path[(p<<1)+1])/2,285147136);
                        } else{
                            ActorLogic.showEffect(( this.path[(p-1)<<1]+this.path[p<<1])/2-5,
                                    (this.path[((p-1)<<1)+1] + this.path[(p<<1)+1])/2,268435711);
                        }
                    }
                }
                break;
            }
            case -13: {
                switch (this.stats[13]) {
                    case 1:{
                        this.sprite.posX=this.posX - GameScreen.offsetX;
                        this.sprite.posY=this.posY - GameScreen.offsetY;
                        this.sprite.advance();
                    }
                }
                break;
            }
            case -10:{

                if(this.flags2 == 3 || 4==this.flags2 || (this.getZoom()>>8)!=0) {

                    if(this.kind==-10 && GameScreen.screenId == 30){
                        this.triggerEvent();
                    }
                    if (this.sprite != null) {
                        int tempY = this.zoomedY(0);
                        int zoomedX = this.zoomedX(0);
                        if(this.kind==-10
                                && (this.flags2==3 || 4==this.flags2  )
                        ){
                            this.sprite.posX = this.posX;
                            this.sprite.posY = this.posY;
                        }else{
                            this.sprite.posX = zoomedX;
                            this.sprite.posY = tempY;
                        }
                        this.sprite.advance();
                    }
                }
                break;
            }
            case -8: {
                int frame_temp = this.sprite.frame;
                if ((stats[8] != 7) && (stats[8] != 10 || (frame_temp > 25 && (frame_temp < 0 || frame_temp > 12)))) {
                    if (stats[8] != 10 || frame_temp <= 25 || frame_temp >= 39) {
                        if (stats[8] == 9) {
                            this.prepareRender();
                            if (isReversed()) {
                                Trig.setClip(Trig.graphics, 0, 0, stats[17] - GameScreen.offsetX,
                                        Screen.screenHeight, true);
                            } else {
                                Trig.setClip(Trig.graphics, stats[17] - GameScreen.offsetX, 0,
                                        Screen.screenWidth, Screen.screenHeight, true);
                            }
                            ActorLogic.syncSpritePosition(this);
                            this.finishRender();
                        } else {
                            ActorLogic.syncSpritePosition(this);
                        }

                        break;
                    }

                    this.prepareRender();
                    if (stats[0] < stats[2]) {
                        Trig.setClip(Trig.graphics, 0, 0, stats[2] - GameScreen.offsetX, Screen.screenHeight, true);
                    } else {
                        Trig.setClip(Trig.graphics, stats[2] - GameScreen.offsetX > 0 ? stats[2] - GameScreen.offsetX : 0,
                                0, Screen.screenWidth, Screen.screenHeight, true);
                    }
                    ActorLogic.syncSpritePosition(this);

                    this.finishRender();

                    if (frame_temp == 32) {
                        this.drawSprite(35, 58, this.stats[2], player.posY,
                                this.flags & 1, this.sprite.frameIndex);
                    }

                    break;

                }

                this.prepareRender();
                if (stats[0] < stats[2] && frame_temp>14 && frame_temp < 24) {
                    Trig.setClip(Trig.graphics, 0, 0, stats[2] - GameScreen.offsetX, Screen.screenHeight, true);
                } else if (frame_temp>14 && frame_temp < 24) {
                    Trig.setClip(Trig.graphics, stats[2] - GameScreen.offsetX > 0 ? stats[2] - GameScreen.offsetX : 0,
                            0, Screen.screenWidth, Screen.screenHeight, true);

                }
                if(GameScreen.player.isMirrored() && frame_temp==18){
                    frame_temp = 7;
                }
                int tempX = stats[0] - Animation.cameraOffsets[1][13];
                int tempY = stats[1] - Animation.cameraY();
                int countessX = stats[2] - Animation.cameraOffsets[1][13];
                int countessY = stats[3] - Animation.cameraY();
                int mielAngle = stats[6];
                int mielMoveX = 20;
                int mielMoveY = 20;
                if(frame_temp>=0 && frame_temp<=12){
                    mielMoveX = 40;
                    mielMoveY = 40;
                }

                // Draws the sprite repeatedly along the line towards the target
                while (ActorLogic.angleBetween(tempX,tempY, countessX, countessY) > mielMoveX) {
                    this.sprite.posX = tempX;
                    this.sprite.posY = tempY;
                    this.sprite.advance();
                    tempX += mielMoveX * Trig.sin(mielAngle) >> 8;
                    tempY += mielMoveY * Trig.sin(Trig.quarter - mielAngle) >> 8;
                }
                this.sprite.posX = tempX;
                this.sprite.posY = tempY;
                this.sprite.advance();

                this.finishRender();
                this.drawSprite(35, 56, this.stats[2], this.stats[3],
                        this.flags & 1, GameScreen.frameCounter
                                % GameScreen.fonts[35].frameCount(56));

                break;
            }
            case -7: {

                ActorLogic.syncSpritePosition(this);
                break;
            }
            case -6: {
                if (this.flags2 == 8) {
                    if(GameScreen.showPowerUp){
                        this.drawSprite(8,1, GameScreen.offsetX+(Screen.screenWidth>>1)
                                , (Screen.screenHeight>>1)+ GameScreen.animFrames[1], 0, -1 );
                    }
                    break;
                }
                switch (this.flags2) {
                    case 14:
                        if(this.hasAttribute(4)){
                            for (int i = 0; i < 5; i++) {
                                this.drawSprite(10, 5,
                                        Trig.randomBetween(GameScreen.animFrames[0], GameScreen.animFrames[2])
                                        , GameScreen.offsetY+Trig.randomBetween(0, 30), 0,
                                        Trig.randomBetween(0, i + 1));
                            }
                        }
                        if(this.hasAttribute(8)){

                            for (int i = 0; i < 5; i++) {
                                this.drawSprite(10, 5, Trig.randomBetween(GameScreen.animFrames[0], GameScreen.animFrames[2])
                                        , GameScreen.offsetY+Screen.screenHeight - Trig.randomBetween(0, 30), 0,
                                        Trig.randomBetween(0, i + 1) );
                            }
                        }
                        if(this.hasAttribute(2)){
                            for (int i = 0; i < 5; i++) {
                                this.drawSprite(10, 5, GameScreen.offsetX+Screen.screenWidth - Trig.randomBetween(0, 30)
                                        ,  Trig.randomBetween(GameScreen.animFrames[1], GameScreen.animFrames[3]), 0,
                                        Trig.randomBetween(0, i + 1) );
                            }
                        }
                        if(this.hasAttribute(1)){
                            for (int i = 0; i < 5; i++) {
                                this.drawSprite(10, 5, GameScreen.offsetX+Trig.randomBetween(0, 30)
                                        , Trig.randomBetween(GameScreen.animFrames[1], GameScreen.animFrames[3]), 0,
                                        Trig.randomBetween(0, i + 1) );
                            }
                        }
                        break;
                    case 17:{
                        GameScreen.fonts[22]
                                .draw(Trig.graphics, this.state, 0,this.posX - GameScreen.offsetX,this.posY - GameScreen.offsetY,0);
                        break;
                    }
                }
                break;
            }

            case -5: {
                    if(this.sprite!=null){
                        Unit.minigameFailed=true;
                        ActorLogic.syncSpritePosition(this);
                    }
                break;
            }
            case -4: {
                if( this.getFont()== GameScreen.fonts[5] && this.sprite.frame==30){
                    ActorLogic.syncSpritePosition(this);
                    for (int i = 0; i < 4; i++) {
                        clearSpriteState(this);
                    }
                    return;
                }
                ActorLogic.syncSpritePosition(this);

                break;
            }
            case -3:{

                if(this.children[0].kind!=45){
                    Unit unit =  this.children[0];
                    this.children[0].updateState();
                    int tempX = getTargetX(unit);
                    int tempY = getTargetY(unit);
                    if(unit.hasTileFlag(13)){
                        tempX =  GameScreen.offsetX+unit.zoomedX(0);
                        tempY = GameScreen.offsetY+unit.zoomedY(10+unit.bounds[1]-unit.posY);

                    }
                    if(unit.kind!=16 || (unit.state!=10&&unit.state!=3)){
                        this.setPosition(tempX,tempY);
                    }

                    ActorLogic.syncSpritePosition(this);
                }

                break;
            }
            case -2:{

                if (this.stats[4] == 5) {

                    if(this.sprite.frame==0) {
                        int y_temp = Screen.screenHeight<<1;

                        int xPoint = this.posX;
                        int yPoint = this.posY;
                        y_temp +=GameScreen.offsetY;
                        for (int enemy = 0; enemy < Unit.actorCount; enemy++) {
                            Unit unit = enemyUnits[enemy];

                            if(unit.kind==6){
                                Unit.scratchBounds[0] = xPoint;
                                Unit.scratchBounds[1] = yPoint;
                                Unit.scratchBounds[2] = xPoint;
                                Unit.scratchBounds[3] = yPoint+(Screen.screenHeight<<1);
                                int[] line = Unit.scratchBounds;
                                if (Trig.segmentsIntersect(line[0], line[1], line[2], line[3],
                                        unit.bounds[0], unit.bounds[1], unit.bounds[0], unit.bounds[3]) == 1
                                        || Trig.segmentsIntersect(line[0], line[1], line[2], line[3],
                                        unit.bounds[2], unit.bounds[1], unit.bounds[2], unit.bounds[3]) == 1
                                        || Trig.segmentsIntersect(line[0], line[1], line[2], line[3],
                                        unit.bounds[0], unit.bounds[1], unit.bounds[2], unit.bounds[1]) == 1
                                        || Trig.segmentsIntersect(line[0], line[1], line[2], line[3],
                                        unit.bounds[0], unit.bounds[3], unit.bounds[2], unit.bounds[3]) == 1
                                ) {

                                    if(unit.bounds[1]<y_temp){
                                        y_temp = unit.bounds[1];
                                    }
                                }
                            }
                        }

                        this.drawSprite(13,9,this.posX, y_temp, this.flags & 1,
                                GameScreen.frameCounter % GameScreen.fonts[13].frameCount(9));
                    }
                    ActorLogic.syncSpritePosition(this);
                } else {
                    ActorLogic.syncSpritePosition(this);
                }
                break;
            }
            case 0:
            case 26: {
                if (flashTimer % 2 == 0 && flashTimer > 0) {
                    this.renderBody();
                }
                if (flashTimer > 0) {
                    flashTimer--;
                    break;
                }
                this.renderBody();
                break;
            }
            case 3: {
                if (this.params[12] == 59) {
                    this.timer=202;
                    int temp_color = (this.params[13]<<24)+(this.params[14]<<16)+(this.params[15]<<8)+(this.params[16]);
                    Trig.setColor(temp_color);
                    Trig.drawBitmap(Trig.graphics, this.posX - GameScreen.offsetX,
                            this.posY - GameScreen.offsetY, this.params[6], this.params[7]);
                    break;
                } else {
                    ActorLogic.syncSpritePosition(this);
                }
                break;
            }
            case 6: {
                if (this.children[0 + lookupSecondTable(this.kind, 5)] != null) {

                    int obj_x = this.children[0 + lookupSecondTable(this.kind, 5)].posX;
                    int obj_y = this.children[0 + lookupSecondTable(this.kind, 5)].posY;
                    int cam_x = this.posX;
                    int cam_y = this.posY;
                    if(this.hasAttribute(64)){
                        this.path = this.buildPath(obj_x-Animation.cameraOffsets[1][13], obj_y-Animation.cameraY(),
                                cam_x-Animation.cameraOffsets[1][13], cam_y-Animation.cameraY());
                        Trig.graphics.setColor(14743039);
                        for(int p=1;p<this.path.length/2;p++){
                            if(this.path[(p-1)<<1] >= 0 && this.path[(p-1)<<1] <= Screen.screenWidth
                                    && this.path[((p-1)<<1)+1] >=0 && this.path[((p-1)<<1)+1] <= Screen.screenHeight){
                                Trig.drawLine(Trig.graphics, this.path[(p-1)<<1], this.path[((p-1)<<1)+1],
                                        this.path[p<<1], this.path[(p<<1)+1], true);
                                if(p>1){
                                    Trig.drawLine(Trig.graphics, this.path[(p-2)<<1], this.path[((p-2)<<1)+1],
                                            this.path[p<<1], this.path[(p<<1)+1], true);
                                }
                            }
                        }
                    }
                }

                this.sprite.posX = this.posX - Animation.cameraOffsets[1][13];
                this.sprite.posY = this.posY - Animation.cameraY();
                this.sprite.advance();
                if(GameScreen.isStageSix()){
                    Unit parentUnit = this;
                    for(int enemy=0;enemy<Unit.actorCount;enemy++){
                        if(Unit.enemyUnits[enemy].kind==45) {
                            parentUnit = Unit.enemyUnits[enemy];
                            break;
                        }
                    }
                    if(parentUnit!=this && (parentUnit.sprite.frame==16 || parentUnit.sprite.frame==17)){
                        Unit.scratchBounds =  parentUnit.getHitBounds(Unit.scratchBounds, 0);
                        int aurealTop = (( Unit.scratchBounds[1]+ Unit.scratchBounds[3])>>1);
                        Unit.scratchBounds[1]=aurealTop;
                        Unit.scratchBounds[3]+=Screen.screenHeight;
                        Trig.graphics.setColor(-1979711488);
                        int center_x = (( Unit.scratchBounds[0]+ Unit.scratchBounds[2])>>1);
                        int wide_temp = ( Unit.scratchBounds[2]- Unit.scratchBounds[0]);
                        if(rectsOverlap(this.bounds, Unit.scratchBounds)){
                            Trig.fillRect(center_x-Animation.cameraOffsets[1][13]-wide_temp/2 , this.bounds[1]-Animation.cameraY()-5, wide_temp, 10);
                        }

                        Unit.scratchBounds =  parentUnit.getHitBounds(Unit.scratchBounds, 1);
                        aurealTop = (( Unit.scratchBounds[1]+ Unit.scratchBounds[3])>>1);
                        Unit.scratchBounds[1]=aurealTop;
                        Unit.scratchBounds[3]+=Screen.screenHeight;
                        center_x = (( Unit.scratchBounds[0]+ Unit.scratchBounds[2])>>1);
                        wide_temp = ( Unit.scratchBounds[2]- Unit.scratchBounds[0]);
                        if(rectsOverlap(this.bounds, Unit.scratchBounds)){
                            Trig.fillRect(center_x-Animation.cameraOffsets[1][13]-wide_temp/2 , this.bounds[1]-Animation.cameraY()-5, wide_temp, 10);
                        }
                    }
                }
                break;
            }

            case 7:
            	if(this.params[11]>-1){
            		this.sprite.renderer.setOverride(true);
            		this.sprite.renderer.setPalette( this.params[11]);
            	}
                ActorLogic.syncSpritePosition(this);

                if(this.params[11]>-1){
                    this.sprite.renderer.setOverride(false);
                }
                break;

            case 8: {
                if (this.hasAttribute(64)) {
                     int current = this.stats[0];
                     int total = this.stats[1];
                    if (current > 0) {
                        if (total <= current) {
                            int resPumk = 188 + (8 * total / current); // 188-196
                            int rand_color_idx = 2;
                            if (player.isMirrored()) {
                                rand_color_idx = 0;
                            }
                            GameScreen.setAnimation(resPumk, -1, GameScreen.actionPairs[rand_color_idx]);
                        }
                    }
                }
                break;
            }
            case 11: {
                int frame_temp = this.sprite.frame;

                if((this.flags & 0x400)==0 && (this.state<114 ||this.state>117)
                        && frame_temp!=24 && frame_temp!=23 && frame_temp!=102 && frame_temp!=86 && frame_temp!=33
                        && !player.hasFlagBits(33554432)){
                    this.drawBar(40, 15);
                }

                if (this.hasAttribute(8192)) {
                    this.sprite.renderer.setMode(1);
                } else if (this.params[6] == 3 && !this.hasAttribute(128)) {
                    this.sprite.renderer.setMode(2);
                } else {
                    this.sprite.renderer.setMode(0);
                }
                if (!this.hasFlagBits(1048576)) {
                    ActorLogic.syncSpritePosition(this);
                }
                break;
            }
            case 12: {

                int tempFont =this.params[14];
                if (GameScreen.findTileSet(tempFont) == null) {
                    int tempY =this.posY - Animation.cameraY();
                    int zoomedX = this.posX - Animation.cameraOffsets[1][13];
                    if(this.hasAttribute(2)) {
                        if((this.params[13] & 4)!=0){
                            zoomedX = this.bounds[0]- Animation.cameraOffsets[1][13];
                            tempY = this.bounds[1] - Animation.cameraY() ;
                        }else{
                            zoomedX = this.children[0].posX - Animation.cameraOffsets[1][13];
                            tempY = this.children[0].bounds[1] - 30 - Animation.cameraY() ;
                        }

                    }else{
                        if((this.params[13] & 2)!=0){
                            zoomedX = this.children[0].posX-GameScreen.offsetX;
                            tempY = this.children[0].bounds[1]-GameScreen.offsetY-20;
                        }
                    }

                    if(player.hasFlagBits(33554432)) {
                        tempY = player.bounds[3]-GameScreen.offsetY+20;
                    }

                    this.sprite.posX = zoomedX;
                    this.sprite.posY = tempY;
                    this.sprite.advance();
                }

                break;
            }

            case 13: {

                if(GameScreen.stageMode==0 && (GameScreen.screenId==30 && !Unit.flagged ||GameScreen.screenId==27)){
                    break;
                }
                int temp_x, temp_y;
                if(GameScreen.isStageTypeTwo()){
                    temp_x = this.posX - GameScreen.comboCount;
                    temp_y = this.posY - GameScreen.maxCombo;
                }else{
                    temp_x = this.posX - Animation.cameraOffsets[1][13];
                    temp_y = this.posY - Animation.cameraY();
                }

                this.sprite.posX = temp_x;
                this.sprite.posY = temp_y;
                this.sprite.advance();
                break;
            }
            case 22: {
                if (this.children[1] != null) {
                    this.children[1].sprite.posX = this.children[1].posX - Animation.cameraOffsets[1][13];
                    this.children[1].sprite.posY = this.children[1].posY - Animation.cameraY();
                    if (this.children[1].sprite.frame == 72) {
                        this.children[1].sprite.advance();
                        if (this.children[1].sprite.frameIndex == this.children[1].sprite.getFrameCount() - 1) {
                            this.children[1].setPhase(0);
                        }
                        Animation childSprite = this.children[1].sprite;
                        if (Timing.frameInterval == 1000) {
                            childSprite.advanceBy(1);
                        } else {
                            childSprite.advanceBy(Trig.frameStep);
                        }
                    } else {
                        // Shadow under the child, scaled by its height above this unit
                        int width = this.bounds[2] - this.bounds[0];
                        int center_x = (this.bounds[0] + this.bounds[2]) >> 1;
                        int childY = this.children[1].posY;
                        int scale = Math.min(100, Math.max(100 - (childY - this.posY) / 4, 50));
                        int shadowWidth = width * scale / 100;
                        int shadowHeight = scale * 20 / 100;
                        Trig.fillRect(center_x - Animation.cameraOffsets[1][13] - shadowWidth / 2,
                                childY - Animation.cameraY() - shadowHeight / 2, shadowWidth, shadowHeight);
                    }
                }
                ActorLogic.syncSpritePosition(this);
                break;
            }
            case 30: {

                if (this.hasAttribute(32) == false) {
                    this.drawBar(30,12);
                }
                ActorLogic.syncSpritePosition(this);

                break;
            }
            case 40: {
                ActorLogic.syncSpritePosition(this);
                if ((this.flags & 0x20) != 0) {
                    return;
                }
                int tempX = this.posX - Animation.cameraOffsets[1][13];
                int tempY = this.posY - Animation.cameraY();
                int endY = this.stats[1] - Animation.cameraY();
                for (; tempY < endY; tempY += 4) {
                    GameScreen.fonts[41].draw(Trig.graphics, 3, 0, tempX, tempY, 0);
                }
                this.drawSprite(41, 2, this.stats[0], this.stats[1], 0, -1);
                if (this.hasAttribute(8) && this.state == 1 && !Unit.arrowsHidden
                        && (!Unit.limitArrows || this.stats[1] >= this.posY + this.params[7])) {
                    if (this.stats[1] < this.posY + this.params[7]) {
                        this.drawSprite(5, 71, player.posX, player.bounds[3] + 40, 0, this.sprite.frameIndex);
                    }
                    if (this.stats[1] >= this.posY + this.params[8]) {
                        this.drawSprite(5, 70, player.posX, player.bounds[1] - 40, 0, this.sprite.frameIndex);
                    }
                }
                break;
            }
            case 42: {

                    int tempX = this.posX - Animation.cameraOffsets[1][13];
                    int tempY = this.posY - Animation.cameraY();
                    if(this.sprite!=null) {
                        this.sprite.posX = tempX;
                        this.sprite.posY = tempY;
                        this.sprite.advance();
                    }

                    boolean is_connected =false;

                    if (Unit.dragTarget == this && player.isHolding(1)  && !this.isIdleMode() &&
                            (this.state == 4 || this.state == 6 || this.state == 2)) {
                        is_connected = true;
                    }
                    if(isActive){
                        if( player.sprite.frame==95 ){
                            is_connected = true;
                        }else{
                            is_connected = false;
                        }
                        this.wasRouting =true;
                    }

                    if(GameScreen.isLinkMode() && !is_connected){
                        Unit.dragTarget = this;
                        is_connected = this.hasAttribute(Integer.MIN_VALUE);
                    }

                    if (is_connected) {

                        int obj_x = GameScreen.player.posX+Unit.costTable[0];
                        int obj_y = GameScreen.player.posY +Unit.costTable[1];

                        int cam_x = Unit.dragTarget.posX;
                        int cam_y = Unit.dragTarget.posY;
                        this.isRouting = true;

                        this.path = this.buildPath(obj_x-Animation.cameraOffsets[1][13], obj_y-Animation.cameraY(),
                                cam_x-Animation.cameraOffsets[1][13], cam_y-Animation.cameraY());
                        Trig.graphics.setColor(2669055);
                        if(this.wasRouting){
                            for(int p=1;p<this.path.length/2;p++){
                                Trig.drawLine(Trig.graphics, this.path[(p-1)<<1], this.path[((p-1)<<1)+1],
                                        this.path[p<<1], this.path[(p<<1)+1], true);
                                if(p>1){
                                    Trig.drawLine(Trig.graphics, this.path[(p-2)<<1], this.path[((p-2)<<1)+1],
                                            this.path[p<<1], this.path[(p<<1)+1], true);
                                }
                            }
                        }
                        this.wasRouting=true;
                    }else{
                        this.wasRouting=false;
                    }
                    break;
            }
            case 48: {
                this.getFont().setPalette(this.params[8]);
                this.prepareRender();
                if (this.hasAttribute(4)) {
                    int clipX = this.params[1] - GameScreen.offsetX;
                    int clipY = this.params[2] - GameScreen.offsetY;
                    int clipHeight = this.params[10];
                    int clipWidth = Screen.screenWidth;
                    if (!this.hasAttribute(2)) {
                        if (clipX < 0) {
                            clipX = 0;
                        }
                    } else {
                        clipWidth = this.params[9];
                    }
                    Trig.setClip(Trig.graphics, clipX, clipY, clipWidth, clipHeight, true);
                } else {
                    Trig.setClip(Trig.graphics, this.params[1] - GameScreen.offsetX, this.params[2] - GameScreen.offsetY,
                            this.params[9], this.params[10], true);
                }
                if (!this.hasAttribute(1) || this.state == 1) {
                    this.sprite.advance();
                }
                this.finishRender();
                break;
            }
            case 49: {
                if (this.sprite != null) {
                    int tempX = this.posX - Animation.cameraOffsets[1][13];
                    int tempY = this.posY - Animation.cameraY();
                    BitmapFont font = GameScreen.fonts[8];
                    int tileWidth = font.getFrameWidth(font.getFrame(this.params[3], 0));
                    this.prepareRender();
                    int clipX = this.params[1] - Animation.cameraOffsets[1][13];
                    int clipY = this.params[2] - Animation.cameraY();
                    int clipWidth = this.params[7];
                    int clipHeight = this.params[8];
                    // Keep the scrolling start within one tile of the clip area
                    int startX = tempX + this.stats[0];
                    if (startX > clipX + clipWidth + tileWidth) {
                        startX -= tileWidth;
                    }
                    if (startX < clipX - tileWidth) {
                        startX += tileWidth;
                    }
                    Trig.setClip(Trig.graphics, clipX, clipY, clipWidth, clipHeight, true);
                    this.sprite.posX = startX;
                    this.sprite.posY = tempY;
                    this.sprite.advance();
                    for (int tileX = startX + tileWidth; tileX <= clipX + clipWidth; tileX += tileWidth) {
                        font.draw(Trig.graphics, this.params[3], this.sprite.frameIndex, tileX, tempY, 0);
                    }
                    for (int tileX = startX; tileX > clipX; tileX -= tileWidth) {
                        font.draw(Trig.graphics, this.params[3], this.sprite.frameIndex, tileX - tileWidth, tempY, 0);
                    }
                    this.finishRender();
                }
                break;
            }
            case 50 : {
                if (this.sprite != null) {
                    int tempY =this.posY - (Animation.cameraY()>>3);
                    int zoomedX = this.posX - (Animation.cameraOffsets[1][13]>>3);
                    this.sprite.posX = zoomedX;
                    this.sprite.posY = tempY;
                    this.sprite.advance();
                }

                break;
            }
            case 51:
            case 52:
            case 76:
            case 500:
            case 503:
                break;
            case 53: {

                if(this.hasFlagBits(0x01000000)){
                    ActorLogic.syncSpritePosition(this);
                    break;
                }
                if(this.stats[0] < this.stats[1]) {
                    Trig.setClip(Trig.graphics,this.bounds[0] - GameScreen.offsetX, 0,
                            this.bounds[2] - GameScreen.offsetX - (this.bounds[0] - GameScreen.offsetX),
                            Screen.screenHeight, true);
                    ActorLogic.syncSpritePosition(this);
                    Trig.setClip(Trig.graphics,0, 0, Screen.screenWidth, Screen.screenHeight, true);
                }
                if (this.stats[1]-this.stats[0] >= 8) {
                    GameScreen.fonts[20].setPalette(this.sprite.frameCount2);
                    this.drawSprite(20, 2, this.bounds[0], this.posY, 1, 0);
                    this.drawSprite(20, 2, this.bounds[2], this.posY, 0, 0);
                    if (this.hasAttribute(2)){
                        if(player.isMirrored()) {
                            this.drawSprite(31,40,this.bounds[2],this.posY
                                    ,1, GameScreen.frameCounter % GameScreen.fonts[31].frameCount(40));
                        }else{
                            this.drawSprite(31,40,this.bounds[0],this.posY
                                    ,0, GameScreen.frameCounter % GameScreen.fonts[31].frameCount(40));
                        }
                    }
                }
                break;
            }
            case 54: {

                int tempAttr =this.attrFlags;
                int frame_temp = 0;
                if((tempAttr & 8)==0){
                    if((frame_temp = this.sprite.frame) <=5 && frame_temp >=1){
                        this.drawBar(40,15);
                    }
                    if((tempAttr & 1)==0){
                        if(this.params[14]>0){
                            this.renderFrames(0);
                        }else{
                            ActorLogic.syncSpritePosition(this);
                        }
                        if(this.childrenReady){
                            drawUnit(ActorLogic.centerX(this), this.bounds[3] + 10, getLevel(), getDelay(), this.kind,this);
                        }
                    }
                }

                break;
            }
            case 59: {

                if(this.params[6]!=6 && this.params[6]!=7) {
                    if(this.params[6]==1){
                        this.sprite.frameCount2= 3;
                    }else if(this.params[6]==3){
                        this.sprite.frameCount2= 2;
                    }
                    this.drawBar(40,15);

                    int maxHp = this.getMaxHp();
                    if(this.state!=6){
                        ActorLogic.syncSpritePosition(this);
                    }
                    if(maxHp>0){
                        applyEffect(this, 128);
                    }else{
                        clearSpriteState(this);
                    }
                    if (this.children[0] != null && !this.children[0].hasFlagBits(0x00100000)) {
                        this.children[0].sprite.orientation = this.children[0].flags & 1;
                        ActorLogic.syncSpritePosition(this.children[0]);
                        clearSpriteState(this.children[0]);
                    }
                    break;
                }
                int maxHp = this.getMaxHp();
                this.drawBar(40,15);

                if(this.state!=6){
                    ActorLogic.syncSpritePosition(this);
                }
                if(maxHp>0){
                    applyEffect(this, 128);
                }else{
                    clearSpriteState(this);

                }

                if (this.state == 0x3eb || this.state == 0x3ed || this.state == 0x3ec) {
                    int tempX = this.posX;
                    int tempY = this.posY;
                    int t = 0;
                    int tempWidth = this.stats[1];

                    if (Unit.spawnAnchor != null && this.posX < Unit.spawnAnchor.bounds[0] + 50) {
                        t = 100;
                    }
                    this.drawSprite(5, 89, tempX + t, tempY, 0, 0);
                    int tempClipX = Trig.getClipX(Trig.graphics);
                    int tempClipY = Trig.getClipY(Trig.graphics);
                    int tempClipWidth = Trig.getClipWidth(Trig.graphics);
                    int tempClipHeight = Trig.getClipHeight(Trig.graphics);

                    GameScreen.fonts[5].getBounds(Unit.scratchBounds, 90, 0, tempX + t, tempY, 0);
                    Unit.scratchBounds[0] -= Animation.cameraOffsets[1][13];
                    Unit.scratchBounds[1] -= Animation.cameraY();
                    Unit.scratchBounds[2] -= Animation.cameraOffsets[1][13];
                    Unit.scratchBounds[3] -= Animation.cameraY();
                    // Convert the corners to width and height
                    Unit.scratchBounds[2] -= Unit.scratchBounds[0];
                    Unit.scratchBounds[3] -= Unit.scratchBounds[1];

                    int tempBarHeight = (Unit.scratchBounds[3] * tempWidth / 4);
                    if(tempBarHeight==0 && tempWidth!=0){
                        tempBarHeight=1;
                    }
                    Unit.scratchBounds[1] += Unit.scratchBounds[3]-tempBarHeight;

                    int retTempWidth = Unit.scratchBounds[0];
                    int retTempY = Unit.scratchBounds[1];
                    int tempBarWidth = Unit.scratchBounds[2];
                    Trig.setClip(Trig.graphics, retTempWidth, retTempY, tempBarWidth, tempBarHeight, true);
                    this.drawSprite(5, 90, tempX + t, tempY, 0, 0);
                    Trig.setClip(Trig.graphics, tempClipX, tempClipY, tempClipWidth, tempClipHeight, true);
                    Unit.armed=false;
                }

                break;
            }
            case 71: {
                if (this.state != 1005 && this.state != 116 ) {
                    drawBar(60,15);
                }

                ActorLogic.syncSpritePosition(this);
                break;
            }
            case 77:
                if(this.sprite.frame!=400){
                    Trig.graphics.setColor(0);
                    int tempX = this.posX - Animation.cameraOffsets[1][13];
                    int tempY = this.posY - Animation.cameraY();

                    Trig.fillRect(tempX-20,tempY-5,40,10);
                }
                this.sprite.renderer.setOverride(true);
                ActorLogic.syncSpritePosition(this);
                this.sprite.renderer.setOverride(false);

                if(!this.hasAttribute(2)){
                    if(this.sprite.frame>=41 && this.sprite.frame <=53){
                        this.drawAura(0,47);
                    }
                }

                break;
            case 89:{

            	if(this.timer<20){
            		return;
            	}

            	if((this.flags & 2048)==0){
                    this.getFont().setPalette(this.params[10]);
                }

            	if((this.flags & 2048)!=0){
                	 int frame = this.params[3];
                     int temp = ActorLogic.resolveTableValue( this.kind, this.params);
                     BitmapFont font =null;
                     if(temp!=-1){
                         font= GameScreen.fonts[temp];
                     }
                     int tempX=this.posX+font.getOffsetX( frame, 0);
                     int tempY=this.posY+font.getOffsetY( frame, 0);
                     font.setPalette(this.params[10]);
                     Animation.placeSprite(1,font,
                             font.getFrame( frame, 0),
                             tempX,
                             tempY,
                             font.getTransform( frame, 0, this.flags & 0x7));
                }else{
                	if(this.hasAttribute(64) ){
            			 if(this.params[7]==0){
            				 this.drawBar(40,10);
            			 }else{
            				 this.drawBar((this.bounds[2]-this.bounds[0]),10);
            			 }
                     }

                    ActorLogic.syncSpritePosition(this);
                }

            	if((this.flags & 2048)==0){
                    this.getFont().setPalette(0);
                }
            	break;
            }
            case 94:
                this.drawBar(40,15);
                // falls through
            default:
                ActorLogic.syncSpritePosition(this);
                break;
            case 504: {
                Animation.setCameraPos(1,GameScreen.offsetX,GameScreen.offsetY);
                if((GameScreen.flagBits & 2) ==0){
                    Animation.drawLayer(null,0,0,1);
                }
                break;
            }
            case 506:
                if(GameScreen.entityPool[8] != null){
                }
                break;
        }
        if (null != ActorLogic.findSelectedItem()) {
            if(this.kind==0 || this.kind==71){
                clearSpriteState(this);
            }
            return;
        }
        if (GameScreen.screenId != 19 && GameScreen.screenId != 27) {
            if (GameScreen.screenId == 30 && GameScreen.livesLeft != GameScreen.currentPage) {
                clearSpriteState(this);
            }
        } else if (!GameScreen.fading || GameScreen.nextScreenId != 30) {
            clearSpriteState(this);
            return;
        }
    }

}
