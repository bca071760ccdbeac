package com.google.android.gms.maps;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int ambientEnabled = 2130837548;
      public static final int cameraBearing = 2130837581;
      public static final int cameraMaxZoomPreference = 2130837582;
      public static final int cameraMinZoomPreference = 2130837583;
      public static final int cameraTargetLat = 2130837584;
      public static final int cameraTargetLng = 2130837585;
      public static final int cameraTilt = 2130837586;
      public static final int cameraZoom = 2130837587;
      public static final int latLngBoundsNorthEastLatitude = 2130837688;
      public static final int latLngBoundsNorthEastLongitude = 2130837689;
      public static final int latLngBoundsSouthWestLatitude = 2130837690;
      public static final int latLngBoundsSouthWestLongitude = 2130837691;
      public static final int liteMode = 2130837766;
      public static final int mapType = 2130837769;
      public static final int uiCompass = 2130837901;
      public static final int uiMapToolbar = 2130837902;
      public static final int uiRotateGestures = 2130837903;
      public static final int uiScrollGestures = 2130837904;
      public static final int uiScrollGesturesDuringRotateOrZoom = 2130837905;
      public static final int uiTiltGestures = 2130837906;
      public static final int uiZoomControls = 2130837907;
      public static final int uiZoomGestures = 2130837908;
      public static final int useViewLifecycle = 2130837909;
      public static final int zOrderOnTop = 2130837923;

      private attr() {
      }
   }

   public static final class id {
      public static final int hybrid = 2131165352;
      public static final int none = 2131165637;
      public static final int normal = 2131165638;
      public static final int satellite = 2131165661;
      public static final int terrain = 2131165703;

      private id() {
      }
   }

   public static final class styleable {
      public static final int[] MapAttrs = new int[]{
         2130837548, 2130837581, 2130837582, 2130837583, 2130837584, 2130837585, 2130837586,
         2130837587, 2130837688, 2130837689, 2130837690, 2130837691, 2130837766, 2130837769,
         2130837901, 2130837902, 2130837903, 2130837904, 2130837905, 2130837906, 2130837907,
         2130837908, 2130837909, 2130837923
      };
      public static final int MapAttrs_ambientEnabled = 0;
      public static final int MapAttrs_cameraBearing = 1;
      public static final int MapAttrs_cameraMaxZoomPreference = 2;
      public static final int MapAttrs_cameraMinZoomPreference = 3;
      public static final int MapAttrs_cameraTargetLat = 4;
      public static final int MapAttrs_cameraTargetLng = 5;
      public static final int MapAttrs_cameraTilt = 6;
      public static final int MapAttrs_cameraZoom = 7;
      public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
      public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
      public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
      public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
      public static final int MapAttrs_liteMode = 12;
      public static final int MapAttrs_mapType = 13;
      public static final int MapAttrs_uiCompass = 14;
      public static final int MapAttrs_uiMapToolbar = 15;
      public static final int MapAttrs_uiRotateGestures = 16;
      public static final int MapAttrs_uiScrollGestures = 17;
      public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;
      public static final int MapAttrs_uiTiltGestures = 19;
      public static final int MapAttrs_uiZoomControls = 20;
      public static final int MapAttrs_uiZoomGestures = 21;
      public static final int MapAttrs_useViewLifecycle = 22;
      public static final int MapAttrs_zOrderOnTop = 23;

      private styleable() {
      }
   }
}
