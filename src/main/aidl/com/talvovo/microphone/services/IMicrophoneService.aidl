package com.talvovo.microphone.services;

import com.talvovo.microphone.bundle.EqualizerBands;

interface IMicrophoneService {
	int getFragmentInitalSize();
	boolean onAir();
	EqualizerBands seEqualizerPreset(int preset);
	void setBufferAuto(boolean bufferAuto);
	void setBufferSize(int bufferSize);
	void setChannelConfig(int channelConfig);
	void setChannelIn(int channelIn);
	void setChannelOut(int channelOut);
	void setEqualizerBand(int band, int level);
	void setEqualizerBands(in EqualizerBands bands);
	void setFocusAudioCall(boolean focusAudio);
	void setFocusAudioHeadset(boolean focusAudio);
	void setFocusAudioMedia(boolean focusAudio);
	void setFocusAudioSpeakerphone(boolean focusAudioSpeakerPhone);
	void setFragAuto(boolean fragAuto);
	void setFragmentSize(int fragmentSize);
	void setGain(int gain);
	void setSampleRate(int sampleRate);
	void setStereoVolume(float leftVolume, float rightVolume, boolean swap);
	void setStreamVolume(int volume);
	void startMicrophone();
	void stopMicrophone();
}
