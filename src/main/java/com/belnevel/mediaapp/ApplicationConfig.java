/*
 * Holds a table of integer build ids, 1 through 66, one per named variant, and the static field
 * app that picks which id this build runs as. The class has no methods, and its fields are read
 * directly by value. Every field is public static and not final, so any constant, as well as app,
 * can be reassigned at runtime. A check such as app == APPLICATION_X therefore compares whatever
 * two numbers the fields hold at that moment.
 */
package com.belnevel.mediaapp;

// =====================================================================================================================
class ApplicationConfig
{
    /**
     * Ids start at 1, so an app value of 0 or below matches no constant here.
     */
    public static int APPLICATION_SMOTRESHKA            = 1;
    public static int APPLICATION_SMOTRESHKA_SBER       = 2;
    public static int APPLICATION_SMOTRESHKA_SBER_BOX   = 3;
    public static int APPLICATION_MEGAFON               = 4;
//------------------------------------
    public static int APPLICATION_MEGAFON_MOBILE        = 5;
    /**
     * Variants are told apart only by these ints, so two constants sharing a number could not be
     * distinguished. Keep every value unique when adding or renumbering.
     */
    public static int APPLICATION_INTER                 = 6;
    public static int APPLICATION_KRISTALL              = 7;
    public static int APPLICATION_N3                    = 8;
    public static int APPLICATION_RTRS                  = 9;
    public static int APPLICATION_LETAY                 = 10;
//------------------------------------
    public static int APPLICATION_SIBSETI               = 11;
    public static int APPLICATION_LOVIT                 = 12;
    public static int APPLICATION_LOVIT_DEFAULT_SIGNATURE = 13;
    public static int APPLICATION_GETT                  = 14;
    public static int APPLICATION_ACTIVTV               = 15;
    public static int APPLICATION_KCELL_DEMO            = 16;
//------------------------------------
    public static int APPLICATION_ALMATV                = 17;
    public static int APPLICATION_SAMSUNGTV             = 18;
    public static int APPLICATION_SEVENSKYTV            = 19;
    public static int APPLICATION_TELEKARTA             = 20;
    public static int APPLICATION_ALTELTV               = 21;
    public static int APPLICATION_CELLCARDTV            = 22;
//------------------------------------
    public static int APPLICATION_BEELINETV             = 23;
    public static int APPLICATION_TELE2TV               = 24;
    public static int APPLICATION_MTSTV                 = 25;
    public static int APPLICATION_MTSHOTELS             = 26;
    public static int APPLICATION_TATTELEKOMTV          = 27;
    public static int APPLICATION_BEETV                 = 28;
//------------------------------------
    public static int APPLICATION_TTKTV                 = 29;
    public static int APPLICATION_BEELINEAMTV           = 30;
    public static int APPLICATION_OTV                   = 31;
    public static int APPLICATION_ALMAGROUP             = 32;
    public static int APPLICATION_NTVPLUS               = 33;
    public static int APPLICATION_GALAMTV                = 34;
//------------------------------------
    public static int APPLICATION_DARPLAY               = 35;
    public static int APPLICATION_VIRGIN                = 36;
    public static int APPLICATION_VOLNA                 = 37;
    public static int APPLICATION_UFANET                = 38;
    public static int APPLICATION_AKADOTV               = 39;
    public static int APPLICATION_ZELENAYATV            = 40;
//------------------------------------
    public static int APPLICATION_MGTS                  = 41;
    public static int APPLICATION_PROGTEH               = 42;
    public static int APPLICATION_GPM                   = 43;
    public static int APPLICATION_CHANNELONE            = 44;
    public static int APPLICATION_TNT                   = 45;
    public static int APPLICATION_QWERTY                = 46;
//------------------------------------
    public static int APPLICATION_SETANTA               = 47;
    public static int APPLICATION_RZD                   = 48;
    public static int APPLICATION_KAZTELEKOM            = 49;
    public static int APPLICATION_UCELL                 = 50;
    public static int APPLICATION_AZCONNECT             = 51;
    public static int APPLICATION_UZTELECOM             = 52;
//------------------------------------
    public static int APPLICATION_UZTELECOMVIP          = 53;
    public static int APPLICATION_MEGACOM               = 54;
    public static int APPLICATION_OZBEELINE             = 55;
    public static int APPLICATION_KCELL                 = 56;
    public static int APPLICATION_TRICOLOR              = 57;
    public static int APPLICATION_METROSET              = 58;
//------------------------------------
    public static int APPLICATION_RTVI                  = 59;
    public static int APPLICATION_MEGAITV               = 60;
    public static int APPLICATION_PAZL               	= 61;
    public static int APPLICATION_POST			        = 62;
    public static int APPLICATION_Vainakh               = 63;
    public static int APPLICATION_INSYS                 = 64;
    public static int APPLICATION_ORIONTV                 = 65;
    /**
     * Each number from 1 to 66 is used exactly once and 66 is the highest, so a new entry takes
     * 67.
     */
    public static int APPLICATION_ZALA                 = 66;

	/**
	 * Selects the build this code runs as, here APPLICATION_KRISTALL (7), which matches the
	 * tv.mitevik.kristall resources the other classes import. As a plain static field it can also be
	 * reassigned at runtime, and every reader then sees the new id.
	 */
	public static int app = ApplicationConfig.APPLICATION_KRISTALL;
};
