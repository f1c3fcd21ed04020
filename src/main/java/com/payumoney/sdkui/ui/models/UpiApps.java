/*
 * Maps each supported UPI app to its Android package name, with every constant overriding one
 * abstract getter, so PAYTM.getPackageId() returns net.one97.paytm.
 */
package com.payumoney.sdkui.ui.models;

public enum UpiApps {
    /**
     * Declaration order fixes values() and ordinal(), so reordering constants changes any
     * iteration.
     */
    PHONEPE {
        @Override
        public String getPackageId() {
            return "com.phonepe.app";
        }
    },
    GPAY {
        @Override
        public String getPackageId() {
            return "com.google.android.apps.nbu.paisa.user";
        }
    },
    PAYTM {
        @Override
        public String getPackageId() {
            return "net.one97.paytm";
        }
    },
    BHIM {
        @Override
        public String getPackageId() {
            return "in.org.npci.upiapp";
        }
    },
    WHATSAPP {
        @Override
        public String getPackageId() {
            return "com.whatsapp";
        }
    },
    ICICI {
        @Override
        public String getPackageId() {
            return "com.csam.icici.bank.imobile";
        }
    },
    SBI {
        @Override
        public String getPackageId() {
            return "com.sbi.upi";
        }
    },
    AMAZON_PAY {
        @Override
        public String getPackageId() {
            return "in.amazon.mShop.android.shopping";
        }
    },
    AXIS {
        @Override
        public String getPackageId() {
            return "com.axis.mobile";
        }
    },
    AIRTEL {
        @Override
        public String getPackageId() {
            return "com.myairtelapp";
        }
    };

    /**
     * Abstract, so each new constant must supply a body or the enum won't compile.
     */
    public abstract String getPackageId();
}
