package unnamed;

import java.io.IOException;

/** 응답 본문을 원하는 타입으로 파싱하기 위한 파서 계약. */
public interface ResponseParser {

  /**
   * 응답 소스를 파싱해 결과를 생성합니다.
   *
   * @param inputSource 응답 본문 입력
   * @return 파싱된 결과
   * @throws IOException 파싱 중 입출력 오류가 발생한 경우
   */
  public abstract Object parse(ResponseSource inputSource) throws IOException;
}
